/*
 * Holds the app's shared configuration as static members of one class. It covers the REST base
 * address, endpoint addresses made by appending a path to that base, action strings and preference
 * keys, and a few mutable fields that other code reads and writes. Every endpoint built as BaseUrl
 * plus a string literal is a compile-time constant. The compiler therefore copies its value into
 * each class that uses it, and a change to BaseUrl only reaches those callers once they are
 * recompiled. The mutable fields have no synchronization, so callers must coordinate access from
 * several threads themselves.
 */
package com.fennonor.app.constant;

import com.fennonor.app.entity.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so nothing here needs an instance of the class.
 */
public class Constant {
    /**
     * Ends with a slash, so every path appended below starts without one; a path beginning with
     * "/" would produce a doubled slash in the request address.
     */
    public final static String BaseUrl = "https://api.membercard.example/v1/";
    /**
     * Not final, so any code can reassign it at runtime; it starts as "zh" and afterwards holds
     * whatever the last writer stored, with no check on the value.
     */
    public static String language = "zh";
    /**
     * One list shared by the whole process, created when the class loads; ArrayList is not
     * thread-safe, so adding from one thread while another iterates can throw
     * ConcurrentModificationException.
     */
    public static List<Image> imageList = new ArrayList<>();


    /**
     * Holds no version until some other code assigns it, so a reader that runs before that
     * assignment sees only the initial value.
     */
    public static String app_versionName = "";


    /**
     * Starts at 0, the first entry of whatever list it indexes; nothing here bounds it, so a
     * reader must check it against that list's size before use.
     */
    public static int selectedLaguageIndex = 0;
    /**
     * Same rule as the index above: it defaults to 0 and carries no range check of its own.
     */
    public static int selectedShareIndex = 0;

    /**
     * Relative path with a trailing slash, so a file name can be appended directly; it resolves
     * against whatever base directory the caller joins it to.
     */
    public static String downloadDir = "app/download/";


    /**
     * C1 to C16 share one prefix and differ only in the numeric suffix, so receivers must compare
     * whole strings; a startsWith check for the C1 value would also match C10 through C16.
     */
    public final static String ACTION_C1 = "com.fennonor.cardtoon.notice.ACTION_C1";
    public final static String ACTION_C2 = "com.fennonor.cardtoon.notice.ACTION_C2";
    public final static String ACTION_C3 = "com.fennonor.cardtoon.notice.ACTION_C3";
    public final static String ACTION_C4 = "com.fennonor.cardtoon.notice.ACTION_C4";
    public final static String ACTION_C5 = "com.fennonor.cardtoon.notice.ACTION_C5";
    public final static String ACTION_C6 = "com.fennonor.cardtoon.notice.ACTION_C6";
    public final static String ACTION_C7 = "com.fennonor.cardtoon.notice.ACTION_C7";
    public final static String ACTION_C8 = "com.fennonor.cardtoon.notice.ACTION_C8";
    public final static String ACTION_C9 = "com.fennonor.cardtoon.notice.ACTION_C9";
    public final static String ACTION_C10 = "com.fennonor.cardtoon.notice.ACTION_C10";
    public final static String ACTION_C11 = "com.fennonor.cardtoon.notice.ACTION_C11";
    public final static String ACTION_C12 = "com.fennonor.cardtoon.notice.ACTION_C12";
    public final static String ACTION_C13 = "com.fennonor.cardtoon.notice.ACTION_C13";
    public final static String ACTION_C14 = "com.fennonor.cardtoon.notice.ACTION_C14";

    public final static String ACTION_C15 = "com.fennonor.cardtoon.notice.ACTION_C15";
    public final static String ACTION_C16 = "com.fennonor.cardtoon.notice.ACTION_C16";

    /**
     * Unlike the neighbouring actions, this value has no package-style prefix, so it cannot be
     * rebuilt from the common prefix and must be referenced through this constant.
     */
    public static final String ACTION_REFRESH_COUNTUNREAD = "messageunread";

    /**
     * The value ends in ACTION_LANGUAGE, not ACTION_LOGIN_LANGUAGE, so any string built from the
     * field's spelling would not match it.
     */
    public final static String ACTION_LOGIN_LANGUAGE = "com.fennonor.cardtoon.notice.ACTION_LANGUAGE";

    /**
     * A bare directory name with no trailing separator, unlike downloadDir, so callers must add
     * the separator when joining a file name to it.
     */
    public final static String IMAGE_CACHE_DIR = "images";

    public final static String ACTION_PUSHMESSAGE_REG = "com.fennonor.cardtoon.notice.ACTION_PUSHMESSAGE_REG";
    public final static String ACTION_LOGIN_COMPLETED = "com.fennonor.cardtoon.notice.ACTION_LOGIN_COMPLETED";            //登录成功
    /**
     * The field name and the value differ: the value ends in ACTION_ADD_CARD_FROM_ADD, while the
     * next action uses a lowercase suffix; receivers must register these exact values.
     */
    public final static String ACTION_REFRESH_FROM_ADD = "com.fennonor.cardtoon.notice.ACTION_ADD_CARD_FROM_ADD";            //添加会员卡
    public final static String ACTION_REFRESH_FROM_STORE = "com.fennonor.cardtoon.notice.addcardfromstore";            //添加会员卡
    public final static String ACTION_ADD_RECOMMEND_CARD_COMPLETED = "com.fennonor.cardtoon.notice.ACTION_ADD_RECOMMEND_CARD_COMPLETED";            //登录成功并添加推荐卡成功
    /**
     * A preference key rather than an action; its value equals the field name, so a stored entry
     * and the constant that reads it share one spelling.
     */
    public final static String ISHOMELOCK = "ISHOMELOCK";
    public final static String ISFIRSTLOGING = "ISFIRSTLOGING";
    /**
     * An int code rather than a string; as a static final primitive it is also folded into callers
     * at compile time.
     */
    public static final int ALL_DETAILS_BACK_ISREAD=0x42;

    /**
     * A plain key whose value repeats the field name, like the keys above it.
     */
    public static final String IS_ON_SCREEN_OFF="IS_ON_SCREEN_OFF";               //是否屏幕关闭
    public static final String SCAN_OPENCAMERA="com.fennonor.cardtoon.notice.scanopencamera";      //扫描打开相机

    /**
     * Built from BaseUrl like the endpoint groups below, and likewise a constant expression folded
     * at compile time, so its place in the file does not affect its value.
     */
    public final static String SCAN_PUSH_COUPON = BaseUrl + "coupon/push4scan";

    /**
     * An absolute address not built from BaseUrl, so changing BaseUrl does not move uploads; it
     * also lacks the v1 segment.
     */
    public final static String UpLoadUrl = "https://api.membercard.example/upload/";


    //账户操作==============================================================================
    public final static String ACCOUNT_REG_URL = BaseUrl + "user/register";
    /**
     * Worked example: BaseUrl followed by "user/login" gives the v1 base and then user/login, with
     * the separating slash supplied by BaseUrl.
     */
    public final static String ACCOUNT_LOGIN_URL = BaseUrl + "user/login";
    /**
     * A separate endpoint from plain login (loginv3 rather than login); the constant a caller
     * picks decides which server path is hit.
     */
    public final static String ACCOUNT_INVITATION_CODE_LOGIN_URL = BaseUrl + "user/loginv3";
    public final static String ACCOUNT_CHANGE_PSW_URL = BaseUrl + "user/changepasswd";
    public final static String ACCOUNT_FORGET_PSW_URL = BaseUrl + "user/findpasswd";       //   找回密码
    public final static String ACCOUNT_FORGET_PSW_URLV3 = BaseUrl + "user/findpasswdv3";
    public final static String ACCOUNT_RESET_PSW_URL = BaseUrl + "user/resetpassword";
    public final static String ACCOUNT_HOME_FORGET_PSW_URLV3 = BaseUrl + "user/resetpasswordv3";
    public final static String ACCOUNT_UPDATE_URL = BaseUrl + "user/update";                //   更新用户信息
    public final static String ACCOUNT_UPDATE_ICON_URL = BaseUrl + "user/updateavatar";     //   更新用户头像
    public final static String ACCOUNT_UPDATE_MOBILE_URL = BaseUrl + "user/updatemobile";     //   更新用户手机号码
    public final static String ACCOUNT_SMS_CODE_URL = BaseUrl + "user/getsmscheckcode";     //   获取更新手机验证码
    public final static String ACCOUNT_SMS_CHECKCODE_URL = BaseUrl + "user/checksmscheckcode";     //   判断更新手机验证码是否正确
    /**
     * Together with ACCOUNT_REG_URL and the next line, this gives three distinct paths (register,
     * register2, registerv3), each reached only through its own constant.
     */
    public final static String ACCOUNT_REG_URL2 = BaseUrl + "user/register2";     // 注册账号
    public final static String ACCOUNT_REG_URL3 = BaseUrl + "user/registerv3";     // 注册账号
    public final static String ACCOUNT_RESET_PSW_URL_V4= BaseUrl + "user/resetpasswordv4";     // 设置新密码
    /**
     * These three pay-password paths all sit under user/, like the account operations above them.
     */
    public final static String SETTING_PAY_PWD_URL=BaseUrl + "user/setpaypass";//设置支付密码
    public final static String CANCEL_PAY_PWD_URL=BaseUrl + "user/delpaypass";//注销支付密码
    public final static String CANCEL_PSD_URL=BaseUrl + "user/resetpaypass";//重置支付密码
    public final static String ACCOUNT_RESET_PSW_URLV3= BaseUrl + "user/appresetpasswordv3";

    //推送消息
    public final static String REGISTE_DEVICE_URL = BaseUrl + "pushtoken/regtoken";         // 注册设备
    /**
     * Paired with REGISTE_DEVICE_URL above; both go through the pushtoken/ path group.
     */
    public final static String UNREGISTE_DEVICE_URL = BaseUrl + "pushtoken/unregtoken";     // 注销设备
    public final static String CHECK_DEVICE_URL = BaseUrl + "pushtoken/checktoken";         // 检查设备

    public final static String CHECK_MSG_UPDATE_URL = BaseUrl + "bizmessage/checkmsgupdate";         // 消息更新
    public final static String CHECK_MSG_URL = BaseUrl + "bizmessage/checkmsg";         // 消息更新
    public final static String MSG_HARD_URL = BaseUrl + "bizmessage/gettemponlinelistmsg";         // 插卡
    /**
     * Resolves to the same path as CARD_SALSE_PROMOTION_URL further down
     * (bizmessage/getonlinecardmsg), so both names reach one endpoint.
     */
    public final static String MSG_SOFT_URL = BaseUrl + "bizmessage/getonlinecardmsg";         // 软卡
    public final static String MESSAGE_CENTER_URL = BaseUrl + "messagecenter/getlist";         // 消息中心
    public final static String MESSAGE_CENTER_COUNTUNREAD = BaseUrl + "messagecenter/countunread";         // 消息中心
    public final static String MESSAGE_CENTER_MSG = BaseUrl + "bizmessage/getmsginfo";         // 消息中心
    public final static String MESSAGE_CENTER_DEL = BaseUrl + "messagecenter/delmsg";         // 消息中心
    /**
     * Grouped under message center by its field name, yet the path lies under coupon/; the path
     * alone decides which server route is called.
     */
    public final static String MESSAGE_CENTER_COUPON = BaseUrl + "coupon/getinfobysnid";//消息中心优惠券详情
    public final static String MESSAGE_CENTER_UNREADLIST = BaseUrl + "messagecenter/getunreadlist";//未读消息列表
    public final static String MESSAGE_CENTER_SETREADLIST = BaseUrl + "messagecenter/setread";//未读消息列表设置为已读
    /**
     * Another message-center field whose path lies in a different area, here transaction/.
     */
    public final static String MESSAGE_CENTER_TRSINFOV3 = BaseUrl + "transaction/trsinfov3";//消息中心积分详情获取
    public final static String MESSAGE_CENTER_BOOK = BaseUrl + "appointment/detailinfo4msgcenter";         // 消息中心预约
    public final static String MESSAGE_CENTER_FEEDBACK = BaseUrl + "feedback/detailinfo4msgcenter";         // 消息中心反馈
    public final static String MESSAGE_CENTER_POINTS = BaseUrl + "pointstransaction/detailinfo4msgcenter";         // 消息中心积分
    public final static String CARD_SALSE_PROMOTION_URL = BaseUrl + "bizmessage/getonlinecardmsg";         // 优惠推广
    public final static String CARD_SALSE_PROMOTION_URL2 = BaseUrl + "bizmessage/getonlinecardmsg2";         // 优惠推广


    //配置信息
    public final static String GETVERSION = BaseUrl + "app/androidcver";
    /**
     * Sits beside GETVERSION under app configuration but uses the events/ path.
     */
    public final static String SENDEVENT_URL = BaseUrl + "events/selected";

    //投票信息
    public final static String VOTE_CHECKED_URL = BaseUrl + "vote/checked";


    // 会员卡操作==============================================================================
    public final static String CARD_LIST_URL = BaseUrl + "membercard/cardlist";             // 会员卡列表
    /**
     * A separate path (cardlist2) from CARD_LIST_URL, not a parameter of it.
     */
    public final static String CARD_LIST_URL2 = BaseUrl + "membercard/cardlist2";             // 会员卡列表2
    public final static String CARD_STORE_LIST_URL = BaseUrl + "bizstore/getrecommendlist"; // 公共卡包
    /**
     * Uses search2; the plain search path is not referenced by any constant here.
     */
    public final static String CARD_STORE_SEARCH_URL = BaseUrl + "bizstore/search2";         // 公共卡包  使用search2
    public final static String CARD_TEMPLATE_LIST_URL = BaseUrl + "cardtemplate/lists";         // 卡模板
    public final static String CARD_TEMPLATE_SEARCH_URL = BaseUrl + "cardtemplate/search";         // 卡模板查询
    public final static String CARD_INFO_URL = BaseUrl + "membercard/getcardinfo";         // 会员卡信息
    public final static String ADD_CARD_URL = BaseUrl + "membercard/addofflinecard";                 // 添加离线卡
    public final static String QR_ADDCARD_URL = BaseUrl + "membercard/addonlinecard";
    public final static String DISCOUNT_COUPON_LIST_URL = BaseUrl + "coupon/getmylist";
    /**
     * Differs from DISCOUNT_COUPON_LIST_URL only by the 4open suffix on getmylist.
     */
    public final static String DISCOUNT_GET_MY_LIST = BaseUrl + "coupon/getmylist4open";

    public final static String UPDATE_CARD_URL = BaseUrl + "membercard/updateofflinecard";                 // 更新离线卡
    public final static String CARD_REMOVE_OFFLINE_URL = BaseUrl + "membercard/removeofflinecard";          // 移除离线卡
    public final static String CARD_REMOVE_ONLINE_URL = BaseUrl + "membercard/removeonlinecard";          // 移除线上卡
    /**
     * Despite its CARD_ prefix, the path lies under bizstore/.
     */
    public final static String CARD_OFFLINE_INFO_URL = BaseUrl + "bizstore/get4Open";
    public final static String MY_ENTITY_CARD_LIST_URL = BaseUrl + "membercard/offlinecardlist";
    public final static String SEARCH_ENTITY_CARD_URL = BaseUrl + "membercard/offlinecardsearch";

    public final static String DISCOUNT_COUPON_INFO_URL = BaseUrl + "coupon/getinfo";//优惠券信息
    /**
     * Shares the "优惠券信息" comment with DISCOUNT_COUPON_INFO_URL but targets a different path,
     * getcouponlistbysnid4open.
     */
    public final static String DISCOUNT_COUPON_NEW_INFO_URL = BaseUrl + "coupon/getcouponlistbysnid4open";//优惠券信息
    public final static String SCANRESULT_COUPON = BaseUrl + "coupon/getinfo4scan";//二维码点击扫描优惠券详情

    public final static String DISCOUNT_COUPON_BIZ_LIST_URL = BaseUrl + "coupon/getbizlist";//商户优惠券
    public final static String DISCOUNT_COUPON_GIVETOFRIENDS_URL = BaseUrl + "coupon/giventofriends";    //优惠券转赠好友
    public final static String DISCOUNT_GIVE_MULTI_TO_FRIEND = BaseUrl + "coupon/givenmultitofriends";    //多张优惠券转赠好友

    //推荐卡操作===============================================================================
    public final static String RECOMMEND_CARD_LIST_URL = BaseUrl + "membercard/getrecommendcard";     // 推荐卡列表
    /**
     * Counts and lists use separate paths: getrecommendcard returns the list, and
     * getrecommendcardnumrow is the count path.
     */
    public final static String RECOMMEND_CARD_COUNT_URL = BaseUrl + "membercard/getrecommendcardnumrow";     // 推荐卡数量
    public final static String RECOMMEND_CARD_ADD_URL = BaseUrl + "membercard/transfermulticard";     // 添加推荐卡

    //喜爱卡操作===============================================================================
    public final static String FAV_CARD_LIST_URL = BaseUrl + "favcard/getfavlist";         // 喜爱卡列表
    /**
     * Parallels FAV_CARD_LIST_URL with a separate getfavlist2 path.
     */
    public final static String FAV_CARD_LIST_URL2 = BaseUrl + "favcard/getfavlist2";         // 喜爱卡列表2
    public final static String FAV_CARD_ADD_URL = BaseUrl + "favcard/addfav";             // 添加卡到喜爱
    public final static String FAV_CARD_REMOVE_URL = BaseUrl + "favcard/removefav";       // 从喜爱移除卡

    //操作记录================================================================================
    public final static String ORDER_lIST_URL = BaseUrl + "bizorder/getlist";                     // 会员卡操作记录列表
    /**
     * Uses a lowercase l in its name, like ORDER_lIST_URL above, but points at
     * transaction/trslist.
     */
    public final static String CONSUME_lIST_URL = BaseUrl + "transaction/trslist";                     // 会员卡操作记录列表
    public final static String CARD_INTEGRAL_URL = BaseUrl + "pointstransaction/trslist";          // 积分记录列表
    /**
     * Differs from ORDER_lIST_URL only in the case of one letter, so the two are easy to confuse.
     * This one is a full page address not built from BaseUrl, and its trailing "?" lets callers
     * append a query string such as "id=5" directly.
     */
    public final static String ORDER_LIST_URL = "http://api.membercard.example/production/index.html?";          // 会员卡操作记录列表
    public final static String ORDER_DETAIL_URL = BaseUrl + "bizorder/getinfo";          // 会员卡操作记录详情
    public final static String ORDER_CANCEL_URL = BaseUrl + "bizorder/cancel";          // 会员卡消费取消记录详情

    /**
     * Its path is under transaction/, not bizorder/ like the order constants above it.
     */
    public final static String CONSUME_DEL_URL = BaseUrl + "transaction/delete";          // 删除消费记录
    //评论反馈================================================================================
    public final static String COMMENT_ADD_URL = BaseUrl + "business/comment/add";        // 添加评论反馈
    /**
     * Lies under membercard/, while COMMENT_ADD_URL uses business/comment/, so the two
     * comment-feedback endpoints are on different routes.
     */
    public final static String FEEDBACK_ADD_URL = BaseUrl + "membercard/feedback";        // 添加评论反馈

    //用户反馈================================================================================
    public final static String FEEDBACK_LIST_URL = BaseUrl + "feedback/getlistbybid";         // 反馈列表
    //预约================================================================================
    public final static String BOOK_ADD_URL = BaseUrl + "membercard/appointment"; // add
    /**
     * Adding goes through membercard/appointment, while listing uses appointment/getlistbybid.
     */
    public final static String BOOK_LIST_URL = BaseUrl + "appointment/getlistbybid"; // 预约列表

    //会员卡记账接口
    public final static String TRANSACTION_ADD_URL = BaseUrl + "business/cardmember/depositcard";// 会员卡充值
    /**
     * All three bookkeeping paths share business/cardmember/ and differ only in the final segment.
     */
    public final static String TRANSACTION_CHARGE_URL = BaseUrl + "business/cardmember/clienttransaction";//会员卡消费
    public final static String TRANSACTION_LIST_URL = BaseUrl + "business/cardmember/gettransactionlog";//会员卡记录列表

    //二维码信息
    public final static String QR_UID_URL = BaseUrl + "corp/qrcode";
    public final static String QR_TEMPMEMBER_URL = BaseUrl + "membercard/gettempcardinfo";//临时会员
    /**
     * Uses the v3 shop-info path; no other version appears here.
     */
    public final static String QR_GETSHOPINFO_URL = BaseUrl + "membercard/getshopinfov3";//商户信息
    public final static String QR_TRANSACTION_URL = BaseUrl + "transaction/trsinfobytnum";//交易信息
    public final static String QR_TRANSACTION_CONFIRM_URL = BaseUrl + "transaction/confirmtrsrequest";//交易信息确认
    /**
     * Mirrors the QR_TRANSACTION lookup and confirm pair but under pointstransaction/, so callers
     * choose the pair by transaction kind.
     */
    public final static String POINT_QR_TRANSFERCARDURL = BaseUrl + "pointstransaction/trsinfobytnum";//交易信息
    public final static String POINT_QR_CONFIRM_URL = BaseUrl + "pointstransaction/confirmtrsrequest";//交易信息确认
    public final static String QR_TRANSFERCARD_URL = BaseUrl + "membercard/transfercard";//会员卡转赠
    public final static String CARD_SERACH_CARD = BaseUrl + "membercard/searchcard";//搜索会员卡
    /**
     * Another transaction/ path, qrtrsrequest, separate from the trsinfobytnum lookup used by
     * QR_TRANSACTION_URL.
     */
    public final static String QR_CODE_MODE_INFO_URL = BaseUrl + "transaction/qrtrsrequest";//二维码交易请求
}
