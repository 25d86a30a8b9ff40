// Stand-in for the metaio SDK callback base class (no SDK events are raised here).
package com.metaio.sdk.jni;

public class IMetaioSDKCallback {
}
