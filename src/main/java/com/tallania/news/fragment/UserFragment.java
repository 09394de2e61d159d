/*
 * Drives the user page. It shows the current user's login state, name and avatar from App, and
 * routes taps to login and register dialogs, posting, cache clearing, about, feedback and
 * sign-out. onActivityCreated redraws the user view and, for a logged-in user, fetches user info
 * with an HttpTask. onResult handles that reply; every other command is handled as a status reply
 * that keeps or reverts the text in nameText. An avatar change runs as camera capture (request 1),
 * crop (request 3), then an UploadAvatarTask on a background thread. The task writes responseBody
 * and responseCode and posts to uiHandler, so onMessage reads them on the main thread. A code of
 * 420 from either reply logs the user out with an expiry dialog.
 */
package com.tallania.news.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.tallania.news.AboutActivity;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.DialogUtils;
import com.tallania.news.helper.FileCacheUtil;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ImageUploader;
import com.tallania.news.helper.MessageHandler;
import com.tallania.news.helper.MessageHandler.MessageTarget;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.helper.ResultMessages;
import com.tallania.news.model.Config;
import com.tallania.news.model.User;
import com.tallania.news.view.CheckSwitchButton;
import com.tallania.news.view.CircleImageView;

import java.io.File;

import org.fenvedor.library.log.Logger;
import org.json.JSONObject;

public class UserFragment extends BaseFragment implements OnClickListener,
		HttpCallback, MessageTarget {
	private View aboutButton;
	private View feedbackButton;
	private View clearCacheButton;
	private CircleImageView avatar;
	private TextView nameText;
	private View loginButton;
	private ProgressDialog progressDialog;
	private LoginFragment loginDialog;
	private RegisterFragment registerDialog;
	private Uri cropUri;
	private CheckSwitchButton nightSwitch;
	private View loadingView;
	/**
	 * Bound to the main looper so openFeedback can delay work and post its toast onto the UI
	 * thread from the feedback callback.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private TextView cacheSizeText;


		// 调用系统相机放大裁剪
		private void cropImage(Uri imageUri, int width, int height, int code) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, code);
		}
		
		/**
		 * Runs from onCreateView; onActivityCreated later attaches listeners to these views, so it
		 * must run first. The night switch gets its checked state before its listener is attached,
		 * so that setChecked does not trigger a mode change.
		 */
		private void initViews(View v) {
			cacheSizeText = (TextView) v.findViewById(R.id.action_clear_size);
			avatar = (CircleImageView) v.findViewById(R.id.image_user);
			nameText = (TextView) v.findViewById(R.id.name);
			loginButton = v.findViewById(R.id.btn_login);
			loginButton.setVisibility(View.GONE);
			avatar.setOnClickListener(this);
			signOutButton = v.findViewById(R.id.btn_signout);
			signOutButton.setVisibility(View.GONE);
			postNewsButton = v.findViewById(R.id.action_post_news);
			myNewsButton = v.findViewById(R.id.action_my_news);
			clearCacheButton=v.findViewById(R.id.action_clear_cache);
			aboutButton = v.findViewById(R.id.action_about);
			feedbackButton = v.findViewById(R.id.action_feedback);
			nightSwitch = (CheckSwitchButton) v.findViewById(R.id.night_Button);
			wallpaperView= v.findViewById(R.id.user_wallpaper);
			nightSwitch.setChecked(AppUtils
					.isNightMode(this.getContext()));
			nightSwitch
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// MainActivity is flagged before the mode switch, whichever way the
							// switch moved.
							MainActivity.getInstance().setNightModeChanged(true);
							if (isChecked) {
								App.getInstance().setNightMode((AppCompatActivity) getActivity(),true);
							} else {
								App.getInstance().setNightMode((AppCompatActivity) getActivity(),false);
							}
						}
					});
		}
		
		
		/**
		 * Busy while a task exists; onResult resets loader to null, so a later loadUserInfo fetches
		 * again.
		 */
		private boolean isLoading() {
			return loader != null;
		}
		protected HttpTask loader;

	/**
	 * Returns early while a request is pending or when no user is logged in. Otherwise the name
	 * field is locked until onResult unlocks it with refreshNameState(false).
	 */
	private void loadUserInfo() {

		if (isLoading()) {
			return;
		}
		User user = App.getInstance().getCurrentUser();
		if (user == null || !user.isLogined()) {
			return;
		}
		refreshNameState(true);
		loader = new HttpTask("getuserinfo", this, null, null, 0);
		String url = ApiUrls.userInfoUrl(user);
		loader.startRequest(url);
	}
	/**
	 * Reached when the upload progress dialog is cancelled, through cancelListener.
	 */
	private void cancelUpload() {
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
	}
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			cancelUpload();
		}

	};
	@Override
	public void onMessage(Message msg) {
		// Runs on the main thread once uploadImage has posted. responseCode first holds the
		// upload's HTTP result and is then overwritten by the JSON "code".
		MainActivity activity = MainActivity.getInstance();
		if (responseCode == 200) {
			try {
				// responseBody was filled by uploadImage before the message was sent.
				JSONObject jsonObject = new JSONObject(responseBody.toString());
				responseCode = jsonObject.optInt("code");
				if (responseCode == 200) {
					String url = jsonObject.optString("img");

					User user = App.getInstance().getCurrentUser();
					if (user != null) {
						user.setImage(url);
						loadAvatar();
					}
				} else if (responseCode == 420) {
					// An expired session during upload logs out and shows the expiry dialog.
					logout(true);
				}
			} catch (Exception e) {
				// Any parsing failure ends with the upload-failed toast instead of an update.
				Toast.makeText(activity, "上传失败", Toast.LENGTH_LONG).show();
			}
		} else {
			// An empty message from ResultMessages means no toast for that code.
			String message = ResultMessages.messageFor(responseCode);
			if (!message.equals("")) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		}
		// Dismissed on every path; the dialog was created in uploadAvatar.
		progressDialog.dismiss();
	}

	/**
	 * Its string parameters are ignored. The result goes to the outer fields rather than the
	 * task's return value, and onMessage picks it up.
	 */
	private class UploadAvatarTask extends AsyncTask<String, Float, String> {
		@Override
		protected String doInBackground(String... urls) {
			return this.uploadImage(urls);
		}

		protected String uploadImage(String... urls) {
			String url = ApiUrls.changePortraitUrl();
			// A new builder per upload, so an earlier body never leaks into the next parse.
			responseBody = new StringBuilder();
			responseCode = ImageUploader.upload(url, avatarFile, responseBody);
			// The message carries no data; onMessage reads the shared fields instead.
			uiHandler.sendEmptyMessage(0);
			return null;
		}

		@Override
		protected void onCancelled() {
			// Stops the upload in ImageUploader as well as the task when the progress dialog is
			// cancelled.
			ImageUploader.cancel();
			super.onCancelled();
		}

	}
	private MessageHandler uiHandler = new MessageHandler(this);
	/**
	 * Written on the upload's background thread and read in onMessage after the post.
	 */
	StringBuilder responseBody = null;
	int responseCode = 0;

	private File avatarFile;
	UploadAvatarTask uploadTask;
	private View wallpaperView;
	private boolean uploading = false;

	public void onConfigLoaded(Config config) {
	}

	/**
	 * avatarFile is set before execute, since the background upload reads it. The dialog can be
	 * cancelled, and cancelling stops the task.
	 */
	public void uploadAvatar(File file) {
		progressDialog = ProgressDialog.show(MainActivity.getInstance(), null, null,
				true, true, cancelListener);
		progressDialog.setContentView(R.layout.list_loading);
		this.avatarFile = file;
		uploadTask = new UploadAvatarTask();
		uploadTask.execute("");
	}

	/**
	 * Opens feedback only if camera and both storage permissions are already granted; otherwise
	 * asks for all three with request code 2, and onRequestPermissionsResult opens it once granted.
	 */
	private void checkFeedbackPermission(final boolean reset) {
		if (ContextCompat.checkSelfPermission(this.getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this.getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this.getActivity(),
						Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			this.openFeedback(reset);
		} else {
			requestPermissions(
					new String[] { Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A single denial ends the handling, so feedback stays closed.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		// An empty result array passes the loop above but fails this length check, so nothing
		// opens.
		if (requestCode == 2 && grantResults.length > 0) {
			openFeedback(true);
		}
	}

	private void openFeedback(final boolean reset) {
		 // The feedback SDK is initialised on every call, before anything is opened.
		 FeedbackAPI
         .init(this.getActivity()
                 .getApplication(),
                 "YOUR_FEEDBACK_APP_KEY");
		 
		   // The work waits 500 ms after init. reset true opens the feedback screen; false asks
		   // for the unread count and posts a toast back through handler, because the callback
		   // thread is not known to be the main one.
		   handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                	
                	if (reset) {
                		 FeedbackAPI.openFeedbackActivity();
					}else{	
                	
                    FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            			
            			@Override
            			public void onError(int errorCode, String errorMessage) {
            				
            				
            			}
            			
            			@Override
            			public void onSuccess(final int count) {

            				handler.post(new Runnable() {

								@Override
								public void run() {
								   Toast.makeText(getActivity(), "未读数："+count, Toast.LENGTH_SHORT).show() ;
									uploading = false;
								}
							});
            				
            			}
            		});
                	}
            		uploading = false;
                }
            }, 500);

	}

	/**
	 * Besides dropping focus, hides the cursor and the soft keyboard so the field no longer looks
	 * editable.
	 */
	private void clearNameFocus() {
		nameText.clearFocus();
		nameText.setCursorVisible(false);
		AppUtils.hideKeyboard(MainActivity.getInstance(), nameText);
	}

	/**
	 * Any previous register dialog is dismissed first, so at most one is open from this fragment.
	 */
	public void showRegisterDialog(boolean isResetPassword) {
		if (registerDialog != null) {
			registerDialog.dismiss();
		}
		registerDialog = RegisterFragment.newInstance(isResetPassword);
		registerDialog.show(getActivity().getSupportFragmentManager(),
				"register");
	}

	/**
	 * Set in onCreateView and cleared in onDestroy; getInstance returns null outside that span.
	 */
	private static UserFragment instance = null;

	public static UserFragment getInstance() {
		return instance;
	}

	

	private View myNewsButton;

	private View signOutButton;

	private View postNewsButton;

	/**
	 * The label shows the external and internal cache directories added together. Any exception,
	 * for example with no activity attached, is printed and leaves the label unchanged.
	 */
	public void refreshCacheSize(){
		try {
			String size =FileCacheUtil.formatSize(FileCacheUtil.getDirSize(getActivity().getExternalCacheDir()) +
			        FileCacheUtil.getDirSize(getActivity().getCacheDir()));
			cacheSizeText.setText(size );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * True locks (disables) the name field, false unlocks it. The loading view is hidden in both
	 * cases.
	 */
	private void setNameLocked(boolean locked) {
		this.nameText.setEnabled(!locked);
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.INVISIBLE);
		}

	}

	private void refreshNameState(boolean locked) {
		this.setNameLocked(locked);
	}

	public static Fragment newInstance() {
		return new UserFragment();

	}

	/**
	 * Logged out, it resets the avatar image, hides the name and unlocks and unfocuses the field.
	 * Logged in, it shows the name and loads the avatar with Glide, using icon_user as placeholder
	 * and error image. Without an activity, Glide is skipped.
	 */
	public void refreshUserView() {
		User u = App.getInstance().getCurrentUser();
		if (u == null || !u.isLogined()) {
			avatar.setImageResource(R.drawable.log_in_register);
			setLoggedInViews(false);
			setNameLocked(false);
			clearNameFocus();
			return;
		}
		setLoggedInViews(true);
		nameText.setText(u.getName());
		if (getActivity() != null) {
			Glide.with(getActivity())
					.load(u.getImage()).dontAnimate()
					.placeholder(R.drawable.icon_user).error(R.drawable.icon_user)
					.into(avatar);
		}
	}

	/**
	 * True means logged in: it shows sign-out and the name and turns off the
	 * wallpaper click that opens login; the avatar stays clickable and then changes the avatar.
	 */
	protected void setLoggedInViews(boolean loggedIn) {
		if (loggedIn) {
			wallpaperView.setClickable(!loggedIn);
			signOutButton.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);

		} else {
			wallpaperView.setClickable(!loggedIn);
			// Logged out, this makes the avatar clickable; its tap then falls through to
			// showLoginDialog in onClick.
			avatar.setClickable(!loggedIn);
			signOutButton.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);

		}

	}

	/**
	 * On a timeout, the user is cleared and the expiry dialog is shown first. In every case the
	 * user is then cleared, the view redrawn and onUserUpdated called. Exceptions in either step
	 * are printed.
	 */
	public void logout(boolean isSessionTimeout) {
		if(isSessionTimeout){
			try {
				String message = (String) getText(R.string.user_expired);
				App.getInstance().setUser(null);
				refreshUserView();
				DialogUtils.showAlertDialog(getActivity(), message, null,
						R.layout.alert_dialog_brasil,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		try {
			App.getInstance().setUser(null);
			refreshUserView();
			this.onUserUpdated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLoadError() {
	}

	public void onRetry() {
	}

	/**
	 * Calls onRetry, which has an empty body.
	 */
	public void onUserUpdated() {
		this.onRetry();
	}

	/**
	 * Called by onMessage after a successful upload to reload the avatar from the user's new image
	 * URL.
	 */
	public void loadAvatar() {
		User user = App.getInstance().getCurrentUser();
		if (user != null) {
			Glide.with(getContext())
					.load(user.getImage())
					.dontAnimate()
					.placeholder(R.drawable.icon_user)
					.error(R.drawable.icon_user)
					.into(avatar);

		}
	}

	@Override
	public boolean isFinishing() {
		return MainActivity.getInstance().isFinishing();
	}

	public void showLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		loginDialog = LoginFragment.newInstance();
		loginDialog.show(getActivity().getSupportFragmentManager(), "login");

	}

	/**
	 * Closes both dialogs, clears their references, then redraws the user view.
	 */
	public void dismissDialogs() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
		if (registerDialog != null) {
			registerDialog.dismiss();
			registerDialog = null;
		}
		this.refreshUserView();
		this.onUserUpdated();
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are set here because the views came from onCreateView. refreshUserView runs
		// before loadUserInfo so the page reflects the stored user while the fetch is pending.
		postNewsButton.setOnClickListener(this);
		myNewsButton.setOnClickListener(this);

		postNewsButton.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		avatar.setOnClickListener(this);
		wallpaperView.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		signOutButton.setOnClickListener(this);

		refreshUserView();
		loadUserInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK is ignored, such as a cancelled camera or crop.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The capture wrote to cropUri; it is cropped in place to 400 by 400, and the
				// result returns with code 3.
				cropImage(cropUri, 400, 400, 3);
				break;
			case 3:
				Logger.info("UserFragment", "CROP_BIG_PICTURE: data = " + data);
				if(cropUri!=null){
					// The file path is the URI's path, without the file:// scheme.
					uploadAvatar(new File(cropUri.getPath()));
				}
				break;
			case 5:
				Logger.info("UserFragment", "CHOOSE_BIG_PICTURE: data = "+ data);
				if(cropUri!=null){
					// Same upload as case 3, from the file at cropUri.
					uploadAvatar(new File(cropUri.getPath()));
				}
				break;
			case 7:
				// Another screen reporting code 7 ends the session with the expiry dialog.
				logout(true);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_my_news:
			// getCurrentUser is used without a null check here, unlike elsewhere in this class.
			if (App.getInstance().getCurrentUser().isLogined()) {
				MainActivity2.start(getActivity(), "getmypost", null, "");
			} else {
				showLoginDialog();
			}

			break;
		case R.id.action_post_news:
			if (App.getInstance().getCurrentUser().isLogined()) {
				DialogUtils.showPostDialog(getActivity(), null);
			} else {
				showLoginDialog();
			}
			break;
		case R.id.btn_signout:
			logout(false);
			break;
		case R.id.image_user:
			if (App.getInstance().getCurrentUser().isLogined()) {
				// Logged in, the avatar takes a picture into cropUri (1), crops it (3) and uploads it.
				cropUri = Uri.fromFile(new File(getActivity().getExternalCacheDir(), "avatar.jpg"));
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, cropUri), 1);
				break;
			}
		case R.id.btn_login:
		// All three views open login while logged out; the wallpaper only gets clicks then.
		case R.id.user_wallpaper:
			showLoginDialog();
			break;
		case R.id.action_feedback:
			// The only caller here passes true, so once permissions are granted the feedback
			// screen opens.
			checkFeedbackPermission(true);
			break;
		case R.id.action_clear_cache:
			// Clears the external cache and Glide's memory cache, and then the internal cache. The
			// toast appears only when the internal clear reports success; the size label is
			// refreshed in either case.
			FileCacheUtil.clearExternalCache(getActivity());
			Glide.get(getActivity()).clearMemory();
			if (FileCacheUtil.clearInternalCache(getActivity())) {
				Toast.makeText(getActivity(), "清理成功",Toast.LENGTH_SHORT).show();
			}
			refreshCacheSize();
			break;

		case R.id.action_about:
			AboutActivity.start(getActivity(), "");
			break;
		

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Published here so getInstance works as soon as the view exists.
		instance = this;
		View v = inflater.inflate(R.layout.fragment_user, null);
		initViews(v);
		refreshCacheSize();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onResult(String command, String result, int responseCode,
			int requestId) {
		if (command.equals("getuserinfo")) {
			// Cleared first so isLoading becomes false and a later loadUserInfo can fetch again.
			loader = null;
			User user = App.getInstance().getCurrentUser();
			// With no current user the reply is not parsed, but the name field is still unlocked
			// below.
			if (user != null) {
				ApiResult apiResult = ResponseParser.parseUserInfo(result,
						responseCode, user);
				if (apiResult.isSuccess()) {
					this.refreshUserView();
				} else {
					if (apiResult.code == 420) {
						logout(true);
					} else {
						onLoadError();
					}
				}
			}
			refreshNameState(false);
		} else if (!command.equals("getuserinfo")) {
			// Every other command is handled as a status reply. On success the text in nameText
			// becomes the user's name and is stored with setUser. On failure a message may show
			// and nameText reverts to the stored name.
			ApiResult statusResult = ResponseParser.parseStatus(result, responseCode);
			User user = App.getInstance().getCurrentUser();
			if (statusResult.isSuccess()) {
				
				if (user != null) {
					user.setName(nameText.getEditableText().toString());
					App.getInstance().setUser(user);
				}
			} else {
				String message = ResultMessages.messageFor(statusResult.code);
				if (!message.equals("")) {
					Toast.makeText(MainActivity.getInstance(), message,
							Toast.LENGTH_SHORT).show();
				}
				if (user != null) {
					nameText.setText(user.getName());
				}
			}
			// The name field is unlocked whether the status succeeded or failed.
			setNameLocked(false);
		}
	}

}
