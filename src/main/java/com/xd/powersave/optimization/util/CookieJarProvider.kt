/*
 * Holds one shared OkHttp cookie jar that caches cookies in memory and persists them in
 * SharedPreferences.
 */
package com.xd.powersave.optimization.util

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.xd.powersave.optimization.app.KSDMyApplication

object CookieJarProvider {

    /**
     * CONTEXT is read when the object first initialises, so it must be set before any access.
     */
    private val cookiePersistor = SharedPrefsCookiePersistor(KSDMyApplication.CONTEXT)
    private val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)

    fun getCookieJar() = cookieJar

}
