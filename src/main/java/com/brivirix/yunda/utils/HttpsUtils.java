package com.brivirix.yunda.utils;

import com.daldavo.util.Mylog;
import com.brivirix.yunda.request.YdArriveShipRequest;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    private static String getJson(YdArriveShipRequest ydArriveShipRequest){
        String json = "{\"action\":\"appMarket.appMarket.ship.arriveShipEnc4101\",\"sign_method\":\"yd_md5\",\"userId\":\""+esc(ydArriveShipRequest.getUserId())+"\",\"data\":{\"appver\":\"4.24.3\",\"smsOptMode\":\"1\",\"osVersion\":\"iOS\",\"firstUserOpenVoice\":\""+esc(ydArriveShipRequest.getData().getFirstUserOpenVoice())+"\",\"myAgentInfo\":{\"tempAddressId\":\"\",\"accountPhone\":\""+esc(ydArriveShipRequest.getData().getMyAgentInfo().getAccountPhone())+"\",\"source\":\"2\",\"agentId\":\""+esc(ydArriveShipRequest.getData().getMyAgentInfo().getAgentId())+"\",\"kdyId\":\"\",\"userId\":\""+esc(ydArriveShipRequest.getData().getMyAgentInfo().getUserId())+"\"},\"wxSwitch\":\""+esc(ydArriveShipRequest.getData().getWxSwitch())+"\",\"payFeeLabel\":\"true\",\"agentType\":\""+esc(ydArriveShipRequest.getData().getAgentType())+"\",\"items\":[{\"serialType\":\"3\",\"phoneSource\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getPhoneSource())+"\",\"extra\":\"\",\"batchNumber\":\"\",\"company\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getCompany())+"\",\"isFirstUser\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getIsFirstUser())+"\",\"shelfNumber\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getShelfNumber())+"\",\"recePhone\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getRecePhone())+"\",\"zsScanFlag\":\"\",\"zsScanTime\":\"\",\"settlementAmount\":\"\",\"shipTag\":\"\",\"pickCodeType\":\"9\",\"ydUserId\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getYdUserId())+"\",\"transPhoneFlag\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getTransPhoneFlag())+"\",\"tikTokTag\":\"\",\"pickCode\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getPickCode())+"\",\"receAddress\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getReceAddress())+"\",\"receName\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getReceName())+"\",\"shipId\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getShipId())+"\",\"deliverType\":\"1\",\"fastArrive\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getFastArrive())+"\",\"serialNumber\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getSerialNumber())+"\",\"pickCodeTemplate\":\"-1\",\"webScanTime\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getWebScanTime())+"\",\"batchNum\":\""+esc(ydArriveShipRequest.getData().getItems().get(0).getBatchNum())+"\",\"virtualFlag\":\"0\",\"arriveRemark\":\"\",\"kdyName\":\"\",\"isUpLogistics\":\"true\",\"kdyId\":\"\",\"userTag\":\"\"}]},\"appver\":\"4.24.3\",\"token\":\""+esc(ydArriveShipRequest.getToken())+"\",\"version\":\"V1.0\",\"deviceParam\":{\"deviceType\":\"iPhone10,3\",\"deviceName\":\"iPhone X\"},\"requestId\":\""+esc(ydArriveShipRequest.getRequestId())+"\",\"appid\":\"YOUR_APP_ID\",\"req_time\":\""+esc(ydArriveShipRequest.getReq_time())+"\"}";
        // 只记录请求编号，不记录令牌
        Mylog.e("入库参数：requestId="+ydArriveShipRequest.getRequestId());
        return json;
    }

    // 值按 JSON 字符串转义（引号、反斜杠等），不改变请求结构
    private static String esc(Object value) {
        String quoted = new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    public static String sendPost(YdArriveShipRequest ydArriveShipRequest) {
        return sendPost(getJson(ydArriveShipRequest));
    }

    public static String sendPost(String json) {
        String response = "";
        try {
            URL url = new URL(System.getProperty("courier.yunda", "https://pxgateway.yundasys.com:32426/") + "gateway/interface");

            // 创建SSLContext，并配置证书信任
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());

            // 创建HttpsURLConnection
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier(new MyHostnameVerifier());

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);


            // 设置HTTPS请求头
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Host", "pxgateway.yundasys.com:32426");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "yun da chao shi/4.24.3 (iPhone; iOS 16.7.8; Scale/3.00)");
            connection.setRequestProperty("Accept-Language", "zh-Hans-JP;q=1");
            connection.setRequestProperty("Accept-Encoding", "gzip");

            // 写入JSON数据
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = json.getBytes("UTF-8");
                os.write(input, 0, input.length);
                os.flush();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader("gzip".equalsIgnoreCase(connection.getContentEncoding())
                        ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream()));

                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                response = responseBuilder.toString();
            } else {
                // 请求失败，您可以处理错误
                throw new Exception("POST request failed. Response Code: " + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }



    // 按系统信任的证书验证
    private static class MyTrustManager implements javax.net.ssl.X509TrustManager {
        private final X509TrustManager system;
        MyTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            system = (X509TrustManager) factory.getTrustManagers()[0];
        }
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException { system.checkClientTrusted(arg0, arg1); }
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException { system.checkServerTrusted(arg0, arg1); }
        public X509Certificate[] getAcceptedIssuers() { return system.getAcceptedIssuers(); }
    }

    // 按系统默认的规则验证主机名
    private static class MyHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) { return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); }
    }

}
