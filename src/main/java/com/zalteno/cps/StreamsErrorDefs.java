package com.zalteno.cps;

public interface StreamsErrorDefs {
    // android 2000 ~ 2999
    // 2001 User Account Not Exists
    // 2002 User Password Error
    // 2003 User Account Lock
    // 2004 User Account Disable
    // 2005 User Device Lock
    // 2006 User Device Disable
    // 2010 User License Error

    public static final int USER_ACCOUNT_NOT_EXISTS = 2001;
    public static final int USER_PASSWORD_ERROR = 2002;
    public static final int USER_ACCOUNT_LOCK = 2003;
    public static final int USER_ACCOUNT_DISABLE = 2004;
    public static final int USER_DEVICE_LOCK = 2005;
    public static final int USER_DEVICE_DISABLE = 2006;
    public static final int USER_USER_LICENSE_ERROR = 2010;

    // php 4000 ~ 4999
    // 4001 商業授權金額用盡
    // 4002 用戶連線逾時

    public static final int LICENSE_AMOUNT_EXCEEDED = 4001;
    public static final int SESSION_EXPIRED = 4002;
}
