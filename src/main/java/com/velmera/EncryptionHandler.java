package com.velmera;

import java.util.Map;

/**
 * Description: 网络传输可能需要加解密需要自行实现
 */
public interface EncryptionHandler {
    /*
     * 在实际发送数据之前进行加密
     */
    byte[] onEncryption(String data);

    /*
     * 对返回数据进行解密
     */
    String onDecryption(String data);

    /*
     * 获取请求头
     */
    Map<String, String> getHeader();

}
