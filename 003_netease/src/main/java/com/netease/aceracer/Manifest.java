/*
 * Holds permission name strings as constants in the nested permission class, so code can refer to
 * each permission without repeating the literal.
 */
package com.netease.aceracer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.netease.aceracer.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.netease.aceracer.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.netease.aceracer.permission.MIPUSH_RECEIVE";
        public static final String ngpush="com.netease.aceracer.permission.ngpush";
    }
}
