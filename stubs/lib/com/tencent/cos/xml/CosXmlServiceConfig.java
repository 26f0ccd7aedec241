package com.tencent.cos.xml;

/** Stand-in for the COS SDK's CosXmlServiceConfig: the bucket region and the scheme. */
public class CosXmlServiceConfig {
    /**
     * The SDK's CosXmlServiceConfig also carries endpoint and timeout settings; this stub keeps
     * only these two.
     */
    final String region;
    final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
    }

    public static class Builder {
        private String region;
        private boolean https = true;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
