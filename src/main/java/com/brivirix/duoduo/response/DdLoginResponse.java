package com.brivirix.duoduo.response;

/**
 * 短信验证码登录的返回；result 存入三方账号的 loginInfo
 */
public class DdLoginResponse extends BaseResponse<DdLoginResponse.ResultDTO> {

    public static class ResultDTO {

        private String token;

        public String getToken () {
            return token;
        }

        public void setToken (String token) {
            this.token = token;
        }
    }
}
