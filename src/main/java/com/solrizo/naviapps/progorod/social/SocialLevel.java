/*
 * Stage ordinals 0 to 2 that runLevel compares, so their order matters.
 */
package com.solrizo.naviapps.progorod.social;

public enum SocialLevel
{
    LEVEL_LOGON,
    LEVEL_PERMISSIONS,
    LEVEL_EXECUTE
}
