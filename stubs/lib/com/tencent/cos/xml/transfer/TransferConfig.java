package com.tencent.cos.xml.transfer;

/** Stand-in for the COS SDK's TransferConfig: this stand-in always uploads in one request. */
public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
