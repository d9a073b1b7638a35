package app.profile

import com.github.shadowsocks.database.Profile

/**
 * Keeps the saved profiles in memory; ids start at 1.
 */
object ProfileRepository {
    private val profiles = mutableListOf<Profile>()

    @Synchronized
    fun saveProfile(profile: Profile): Profile {
        profiles.add(profile)
        profile.id = profiles.size.toLong()
        return profile
    }

    @Synchronized
    fun getProfile(id: Long) = profiles.getOrNull(id.toInt() - 1)
}
