/*
 * Maps a numeric result code to a Chinese message for the user. Codes -3 to -1 cover network and
 * server access failures, 200 is success, and the 4xx, 8xx and 9xx codes cover account,
 * verification, quiz and exchange outcomes.
 */
package com.tallania.news.helper;

public class ResultMessages {

	public static String messageFor(int code) {
        String msg;
        switch(code) {
        case -3: msg = "网络错误";
        break;
        case -2: msg = "网络错误";
        break;
        case -1: msg = "无法访问服务器"; 
        break;
        case 410: msg = "手机号码格式错误";
        break;
        case 411: msg = "手机验证码已发送，请查收!";
        break;
        case 414: msg = "你申请的手机验证码已失效，请重新申请!";
        break;
        case 416: msg = "用户名已存在";
        break;
        case 417: msg = "添加用户失败";
        break;
        case 418: msg = "用户名已存在";
        break;
        case 419: msg = "找回密码失败";
        break;
        case 420: msg = "用户名已过期";
        break;
        case 424: msg = "修改昵称失败";
        break;
        case 426: msg = "用户名或密码错误";
        break;
        case 413: msg = "手机验证码必须为6位数字";
        break;
        case 412: msg = "密码为6-20位字母、数字、下划线组成";
        break;
        case 404: msg = "访问失败";
        break;
        case 427: msg = "很遗憾，没有中奖";
        break;
        case 428: msg = "您获得了再来一次的机会，加油，惊喜等着您！";
        break;
        case 429: msg = "您已参与，不能重复参与。";
        break;
        case 430: msg = "今天无答题";
        break;
        case 423: 
        case 425: msg = "很遗憾，您的答案不正确，下次再努力！";// 错误码423和425都是答案不正确。
        break;
        case 200: msg = "成功";
        break;
        case 800: msg = "用户名或者密码错误";
        break;
        case 801: msg = "参数错误";
        break;
        case 802: msg = "签名错误";
        break;
        case 830: msg = "积分不足";
        break;
        case 831: msg = "商品已过期";
        break;
        case 832: msg = "商品未开始兑换";
        break;
        case 901: msg = "版本过旧，请下载新版本";
        break;
        // 902 deliberately maps to an empty message rather than the unknown-code text.
        case 902: msg = "";
        break;
        // Any unlisted code yields the unknown-error text followed by the code, for example 999
        // gives "未知错误 999".
        default: msg = "未知错误 " + code;
        break;
        }
		return msg;
	}

}
