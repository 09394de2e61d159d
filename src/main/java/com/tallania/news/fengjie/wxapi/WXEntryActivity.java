/*
 * Handles what the WeChat SDK sends back after a share. onCreate and onNewIntent pass the
 * launching intent to the SDK's handleIntent, and the SDK then calls onReq or onResp. A response
 * with code 0 sends a "share" request to the app server, whose reply in onResult adds any gold
 * reward to the current user and closes the activity. Any other code is logged, the app's sharing
 * flag is cleared, and the activity closes at once.
 */
package com.tallania.news.fengjie.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tallania.news.App;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.User;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.fenvedor.library.log.Logger;

public class WXEntryActivity extends FragmentActivity implements HttpTask.HttpCallback,IWXAPIEventHandler {
	private IWXAPI wxApi ;
	private void requestShareReward(){
        String url = ApiUrls.userTypedUrl(
				"share", null, null);
        new HttpTask("share", this, null, null, 0).startRequest(url);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		 // Code 0 is success in the SDK's BaseResp. On that path the activity stays open until the
		 // reward reply reaches onResult.
		 switch (resp.errCode) {
		    case 0: 
		    	requestShareReward();
		      break;
		    default:
		    	Logger.info("WXEntryActivity", "resp.errCode:"+ resp.errCode);
		    	App.getInstance().setSharing(false);
		        finish();
		        break;
		    }
	}

	@Override
	public void onResult(String command, String data, int status, int requestId) {
		if(command.equals("share")){
			User user = App.getInstance().getCurrentUser();
			ApiResult result = ResponseParser.parseGold(data, status);
			if(result.isSuccess()){
				// The reward count comes from the parsed result's page field, and only a positive
				// count changes the user. For example, gold 100 with page 5 gives gold 105 and an
				// active value of 5.
				int goldadd = result.page;
				
				if(goldadd>0){
					user.setGold(user.getGold()+goldadd);
					user.setGoldActive(goldadd);
				}
			}
		}
		// The activity closes for every command, whether or not the reply parsed as a success.
		finish();
	}
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.fragment_help);
	        Logger.info("kk","WXEntryActivity");
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	        wxApi.handleIntent(getIntent(), this); 
	    }
	 @Override
	 protected void onNewIntent(Intent intent) {
		    super.onNewIntent(intent);
		    // setIntent keeps getIntent in step with the newest intent before the SDK reads it.
		    setIntent(intent);
		    wxApi.handleIntent(intent, this);	        
	 }
}
