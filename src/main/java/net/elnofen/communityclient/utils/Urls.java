/*
 * Holds the request addresses the app calls as strings. Most are instance fields built by joining
 * the static IP prefix to a path, often through the WEBSITE base. Because these fields are
 * computed only when an instance is constructed, IP has to be set before getInstance is called.
 * The two static addresses are absolute and never depend on IP.
 */
package net.elnofen.communityclient.utils;

public class Urls {
    /**
     * Each call builds a new object, so every field is recomputed from IP's value at that moment.
     * An instance created earlier keeps the prefix it was built with, even after IP changes.
     */
    public static Urls getInstance(){
        return new Urls();
    }
    /**
     * This is static and mutable and is read only by instance initializers. For example, if IP
     * holds X, a new instance gets LOGIN = X + "/sh/customer/login".
     */
    public static String IP = "";

    /**
     * Must stay above every field built from WEBSITE, because instance initializers run in textual
     * order. If it moved below REGISTER, REGISTER would read null and become "nullregist".
     */
    public String WEBSITE = IP + "/sh/customer/";
    public String IMG_URL = IP + "/files/";
    public String REGISTER = WEBSITE + "regist";
    public String PHOTO = IP + "/file-manager/photo";

    /**
     * Static and complete, so these two ignore IP and keep the same value in every instance.
     */
    public static String PARTNER_CODE = "http://api.service.example:8888/partner/user/";
    public static String VERSION = "http://api.service.example:8888/app/version";

    /**
     * Built from IP rather than WEBSITE, so this path lies outside "/sh/customer/". CANCELACCOUNT,
     * SERVIERTYPE, ORDER and DELIVERYPRICE below do the same.
     */
    public String SEND = IP + "/sh/user/send";
    public String LOGIN = WEBSITE + "login";
    public String LOGINBYCODE = WEBSITE + "loginByCode";
    public String RESETPASSWORD = WEBSITE + "ResetPassword";


    public String ADDRESS = WEBSITE + "address";
    public String CUSTOMERINFO = WEBSITE + "customerInfo";
    public String UPLOADHEADIMAGE = WEBSITE + "UploadHeadImage";
    public String PHONENUMBER = WEBSITE + "PhoneNumber";
    public String HOMESTORELIST = WEBSITE + "homeStoreList";
    public String COMMODITYLIST = WEBSITE + "CommodityList";
    public String ORDERPLACE = WEBSITE + "orderPlace";
    /**
     * Path matching may be case-sensitive, so this "OrderList" and HS_ORDERLIST's "orderList" can
     * reach different endpoints; keep the exact case when editing either.
     */
    public String ORDERLIST = WEBSITE + "OrderList";
    public String PAYMENT = WEBSITE + "Payment";
    public String ORDERAPPRAISE = WEBSITE + "OrderAppraise";
    public String ORDERDETAILS = WEBSITE + "orderDetails";
    public String MYAPPRAISELIST = WEBSITE + "MyAppraiseList";
    public String STOREAPPRAISELIST = WEBSITE + "storeAppraiseList";
    public String STOREINFO = WEBSITE + "storeInfo";
    public String COLLECTIONSTORE = WEBSITE + "collectionStore";
    public String STORECATEGORY = WEBSITE + "StoreCategory";
    public String LOGOUT = WEBSITE + "logout";
    public String ORDERCANCEL = WEBSITE + "orderCancel";
    public String ORDERREFUND = WEBSITE + "refund";
    public String QUERYSTORELIST = WEBSITE + "QueryStoreList";
    public String RECHARGE = WEBSITE + "Recharge";
    public String COMMODITYDETAILS = WEBSITE + "CommodityDetails";
    public String CUSTOMERFAQ = WEBSITE + "CustomerFaq";
    public String CHECKPAYMENT = WEBSITE + "CheckPayment";
    public String HOMEBANNER = WEBSITE + "homeBanner";
    public String CANCELACCOUNT = IP + "/oldElderly/cancelAccount";
    public String CHANGEPASSWORD = WEBSITE + "changePassword";
    public String SERVIERTYPE = IP + "/sh/storeApp/serverType";
    public String COMMODITYAPPRAISE = WEBSITE + "CommodityAppraise";
    public String PAY = WEBSITE + "pay";
    public String APPRAISEINFO = WEBSITE + "appraiseInfo";
    public String UPLOADPHONENUMBER = WEBSITE + "UploadPhoneNumber";
    public String PROVIDERCOMM = WEBSITE + "ProviderComm";
    public String ORDER = IP + "/sh/homeSys/order";
    /**
     * JZORDERCANCEL and QRPRICE, which follow, end with a slash, so anything appended to them
     * becomes a further path segment.
     */
    public String DELIVERYPRICE = IP + "/sh/user/deliveryPrice";
    // 护工订单列表
    public String HS_ORDERLIST = WEBSITE + "orderList";
    // 护工订单取消
    public String JZORDERCANCEL = WEBSITE + "JZorderCancel/";
    // 换人获取价格信息
    public String QRPRICE = WEBSITE + "QrPrice/";
    /**
     * Unlike the two slash-terminated fields above, this one ends without a slash.
     */
    public String JPAY = WEBSITE + "Jpay";
    public String JZORDERAPPRAISE = WEBSITE + "JZOrderAppraise";
    // 家政订单提交评分
    public String PROVICOMMODITYAPPRAISE = WEBSITE + "ProviCommodityAppraise";
    public String DAMAGEPAY = WEBSITE + "damagePay";
    // 快速登录
    public String QUICKLOGIN = WEBSITE + "quickLogin";

    //    基础信息填写提交 多个接口
    public String PAYMENTORDER = WEBSITE + "paymentOrder";
    public String USERINFO = WEBSITE + "usersInfo";
    public String UPDATEINFO = WEBSITE + "updateInfo";

    /**
       积分接口
     */
    // 获取积分(积分信息 积分转金币、现金; 金币信息 金币转现金)
    public String INTEGRAL = IP + "/jk/healthAngel/integral";
    //    获取所有城市 传“zero”
    public String GETALLCITY = IP + "/sysDict/getAllCity";
    //    获取省(自治区, 直辖市)  获取市 区(县) 镇(乡)数据: 传上一级的code
    public String GETPROVINCE = IP + "/sysDict/getProvince";
    public String GETCITY = IP + "/sysDict/getCity";
    public String GETCOUNTY = IP + "/sysDict/getCounty";
    public String GETTOWN = IP + "/sysDict/getTown";

    // 商城商品列表
    public String GOODS_LIST = IP + "/sh/shop/app/goods/list";
    // 商城详情
    public String GOODS_DETAIL = IP + "/sh/shop/app/goods/detail";
    public String FAVORITE_GOOD = IP + "/sh/shop/favorite/add";
    public String FAVORITE_DISLIKE = IP + "/sh/shop/favorite/disLike";
    public String FAVORITE_LIST = IP + "/sh/shop/favorite/List";
    // 购物车
    public String CART_ADD = IP + "/sh/shop/cart/add";
    public String CART_LIST = IP + "/sh/shop/cart/List";
    public String CART_UPDATE = IP + "/sh/shop/cart/update";
    // 地址
    public String ADDRESS_DEFAULT = IP + "/sh/shop/address/default";
    public String ADDRESS_LIST = IP + "/sh/shop/address/list";
    public String ADDRESS_ADD = IP + "/sh/shop/address/add";
    public String ADDRESS_UPDATE = IP + "/sh/shop/address/update";
    public String CART_DELETE = IP + "/sh/shop/cart/delete";
    // 订单
    public String PREPARECHECKOUT =  IP + "/sh/shop/app/order/prepareCheckout";
    /**
     * These shop order addresses share the "/sh/shop/app/order/" prefix and are separate from the
     * customer-side ORDERPLACE, ORDERLIST and ORDERCANCEL built from WEBSITE.
     */
    public String ORDER_PLACE =  IP + "/sh/shop/app/order/place";
    public String ORDER_LIST =  IP + "/sh/shop/app/order/list";
    public String ORDER_PAY =  IP + "/sh/shop/app/order/pay";
    public String PAYTYPE = IP + "/sh/shop/app/order/payType";
    public String ORDER_CHECK =  IP + "/sh/shop/app/order/check";
    public String ORDER_CANCEL =  IP + "/sh/shop/app/order/cancel";
    /**
     * REFUND further down holds the same path as this field, but the two are independent, so
     * editing one leaves the other unchanged.
     */
    public String ORDER_REFUND =  IP + "/sh/shop/app/order/refund";
    public String ORDER_CONFIRM =  IP + "/sh/shop/app/order/confirm";
    // 订单详情
    public String ORDER_DETAIL =  IP + "/sh/shop/app/order/details";
    // 申请退款
    public  String REFUND= IP + "/sh/shop/app/order/refund";
    // 退单列表
    public  String ORDER_FEEDBACK_LIST= IP + "/sh/shop/app/order/feedback/list";
    // 退单添加
    public  String ADD_FEEDBACK= IP + "/sh/shop/app/order/feedback/add";
    // 退单添加
    public  String ADD_FEEDBACK2= IP + "/sh/shop/app/order/feedback/add2";
    // 退单详情
    public  String FEEDBACK_DETAIL= IP + "/sh/shop/app/order/feedback/detail";
    /**
     * 我的评价
     */
    public String FEEDBACK= IP + "/sh/shop/app/goods/feedback";
    /**
     * 退订单
     */
    public String REFUND_TODO= IP + "/sh/shop/app/order/refund/todo";
    /**
     * Together with REFUND_TODO, these form the "/order/refund/" group, a level below
     * ORDER_REFUND's path.
     */
    public String REFUND_ADD= IP + "/sh/shop/app/order/refund/add";
    public String REFUND_LIST= IP + "/sh/shop/app/order/refund/list";
    public String REFUND_MORE= IP + "/sh/shop/app/order/refund/more";

    /**
     * 营养机构端
     */
    // 获取营养机构信息
    public String ORGAN_INFO= IP + "/jk/healthAngel/organ/info";
    // 获取和我配餐的用户信息
    public String HAS_LIST= IP + "/data/sh/user/customer/app/meal/has/list";
    // 添加和我配餐的用户
    public String APP_USER= IP + "/data/sh/user/customer/app/user";
}
