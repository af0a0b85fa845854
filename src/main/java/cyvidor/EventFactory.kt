package cyvidor

import ttp.orbu.sdk.repository.model.DBEvent

/** Rebuilds a stored event of one kind from its database row. */
interface EventFactory<out T : TtpEvent<out Payload>?> {
    fun create(event: DBEvent): T
}
