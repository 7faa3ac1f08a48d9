package com.brivirix.zhongyou.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 中邮中转服务（ZyBuilder）的返回：data.data 描述下一步要发出的请求，body 可以是 JSON 对象或文本
 */
public class MomStationResponse {
    private int code;
    private String message;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String method;
            private String url;
            private List<HeadersBean> headers;
            @SerializedName("body")
            private JsonElement bodyElement;

            public String getMethod() {
                return method;
            }

            public String getUrl() {
                return url;
            }

            public List<HeadersBean> getHeaders() {
                return headers;
            }

            public JsonElement getBodyElement() {
                return bodyElement;
            }

            // 文本形式的 body：字符串原样返回，JSON 对象/数组返回其 JSON 文本
            public String getBody() {
                if (bodyElement == null || bodyElement.isJsonNull()) {
                    return null;
                }
                return bodyElement.isJsonPrimitive() ? bodyElement.getAsString() : bodyElement.toString();
            }

            public void setBody(String body) {
                this.bodyElement = body == null ? null : new JsonPrimitive(body);
            }

            public static class HeadersBean {
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
