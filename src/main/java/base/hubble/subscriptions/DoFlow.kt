/*
 * Bundles an actor, a device profile and a boolean flag into one immutable value.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

data class DoFlow(
    val from: Actor,
    val device: DeviceProfile,
    val manually: Boolean,
)
