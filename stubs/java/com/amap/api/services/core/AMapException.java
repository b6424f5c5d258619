// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// the checked error the search calls declare (the stand-in never throws it).
package com.amap.api.services.core;

public class AMapException extends Exception {
}
