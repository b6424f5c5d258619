// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// one input tip, a place name.
package com.amap.api.services.help;

public class Tip {

    private final String mName;

    Tip(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
