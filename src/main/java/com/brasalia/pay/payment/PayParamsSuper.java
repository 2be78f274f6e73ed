package com.brasalia.pay.payment;

/**
 * 计费参数: the content that the game hands to a payment class.
 */
public class PayParamsSuper {

    private final Response response = new Response();

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
