// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): the shared entity reported with a result.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
