package com.evleria.stubs;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the native group-navigation engine "grouper"/"grouper_u" (libgrouper.so) behind
 * com.evleria.xmpp.Grouper. With it the library load is skipped and every native call answers
 * 0, false or null: no group server is reached, so a group login or request never succeeds.
 */
@Implements(className = "com.evleria.xmpp.Grouper")
public class ShadowGrouper {
}
