package com.dorrivan.mdm;

/**
 * 此 class 中将包含当前模块所使用的资源文件
 *
 * @see R.string#app_name app 名
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131689509;
    }
}
