package com.ixlerel.dev14664.app832671;

/**
 * The type of the screens' field for their link to the audio cache. No code creates one: the
 * screens only clear the field when the cache service disconnects, and all cache work goes
 * through AudioCacheService.
 */
public class CacheControl {
}
