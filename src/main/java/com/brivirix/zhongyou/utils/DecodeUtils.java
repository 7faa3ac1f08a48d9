package com.brivirix.zhongyou.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DecodeUtils {
    /**
     * 去除多余空格、制表符、换行符，保证 XML 结构干净
     */
    public static String compactXml(String xml) {
        // Null and "" both give "" without throwing. The order matters: tabs and line breaks
        // become spaces, whitespace runs then shrink to one space, and only then are other control
        // characters removed. For example, "<a>\n\t<b/>" becomes "<a> <b/>".
        if (TextUtils.isEmpty(xml)) return "";
        return xml.replaceAll("[\\t\\n\\r]", " ")
                .replaceAll("\\s+", " ")
                .replaceAll("[\\x00-\\x1F\\x7F]", "")
                .trim();
    }
    /**
     * 解码 Base64 字符串为普通字符串
     * @param base64Str Base64 编码的字符串
     * @return 解码后的字符串
     * @throws IllegalArgumentException 当输入为空或 Base64 格式无效时抛出
     */
    public static String decodeBase64(String base64Str) {
        // 校验输入
        if (base64Str == null || base64Str.isEmpty()) {
            // Only null and "" are rejected here; whitespace-only input still goes to the decoder.
            throw new IllegalArgumentException("Base64 编码字符串不能为空");
        }

        try {
            // 解码逻辑
            byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
            // Byte sequences that are not valid UTF-8 become replacement characters rather than
            // raising an error.
            return new String(decodedBytes, StandardCharsets.UTF_8); // 明确指定 UTF-8 编码
        } catch (IllegalArgumentException e) {
            // The original exception is kept as the cause, so callers only need to catch one
            // exception type.
            throw new IllegalArgumentException("Base64 解码失败：输入不是有效的 Base64 格式", e);
        }
    }

    /**
     * 解码 URL 编码的字符串为普通字符串
     * @param urlEncodedStr URL 编码的字符串
     * @return 解码后的字符串
     * @throws IllegalArgumentException 当输入为空时抛出
     * @throws UnsupportedEncodingException 当编码不支持时抛出（理论上不会发生，因 UTF-8 是 JDK 标准支持的编码）
     */
    public static String decodeUrl(String urlEncodedStr) throws UnsupportedEncodingException {
        // 校验输入
        if (urlEncodedStr == null || urlEncodedStr.isEmpty()) {
            // Non-empty input is decoded with '+' turned into a space, so a literal plus must
            // arrive as %2B.
            throw new IllegalArgumentException("URL 编码字符串不能为空");
        }

        // 解码逻辑（指定 UTF-8 编码，确保中文正确解码）
        return URLDecoder.decode(urlEncodedStr, StandardCharsets.UTF_8.name());
    }
    public static void main(String[] args) {
        try {
            // 测试 Base64 解码
            String base64Str = "5byg5LiJ5LiN";
            String decoded = decodeBase64(base64Str);
            System.out.println("Base64 解码结果：" + decoded);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            // 测试 URL 解码（"name=张三&age=20" 的 URL 编码）
            String urlEncoded = "name%3D%E5%BC%A0%E4%B8%89%26age%3D20";
            String urlDecoded = decodeUrl(urlEncoded);
            System.out.println("URL 解码结果：" + urlDecoded); // 输出：name=张三&age=20
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 使用 DOM 解析 XML 并提取 <ns1:out> 的值
     * @param xml XML 字符串
     * @return 提取到的 out 值，如果未找到则返回 null
     */
    public static String parseSoapOutValue(String xml) {
        // Returns null both when the tag is absent and on any error, so callers cannot tell the
        // two apart. The factory is not namespace-aware, so the match is on the literal name
        // "ns1:out" and another prefix yields null.
        try {
            // 1. 创建 DocumentBuilderFactory，它是创建解析器的工厂。
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            // 禁止 DOCTYPE 声明，防止 XML 外部实体攻击（XXE）；解析器不支持该特性时忽略
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignore) {
            }

            // 2. 创建 DocumentBuilder 解析器
            DocumentBuilder builder = factory.newDocumentBuilder();

            // 3. 将 XML 字符串转换为输入流，然后解析成 Document 对象（DOM树）
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            Document document = builder.parse(inputStream);

            // 4. 规范化 XML 文档结构
            document.getDocumentElement().normalize();

            // 5. 使用 getElementsByTagName 方法直接通过标签名获取节点集合
            //    注意：标签名中包含命名空间前缀 "ns1:"
            NodeList outNodeList = document.getElementsByTagName("ns1:out");

            // 6. 检查是否找到了节点
            if (outNodeList.getLength() > 0) {
                // 获取第一个 <ns1:out> 元素
                Element outElement = (Element) outNodeList.item(0);
                // 获取元素内的文本内容并去除首尾空白
                String outValue = outElement.getTextContent().trim();
                // Only the first match is used, and getTextContent joins the text of any nested
                // elements.
                return outValue;
            } else {
                // 未找到标签
                return null;
            }
        } catch (Exception e) {
            // A null xml also ends up here, through getBytes, and yields null.
            e.printStackTrace();
            return null;
        }
    }
}
