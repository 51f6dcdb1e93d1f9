/*
 * One shared instance, created when the class loads, holds the flag. Only update can change it,
 * and it starts false in each process.
 */
package store

/**
 * Keeps the flag that OpeningSplashScreen sets: true when the day's splash runs, false when it is
 * skipped.
 */
class SettingsStore private constructor() {

    var splashShown = false
        private set

    fun update(shown: Boolean) {
        splashShown = shown
    }

    companion object {
        private val instance = SettingsStore()

        @JvmStatic
        fun getInstance(): SettingsStore = instance
    }
}
