package cyvidor;

import ttp.orbu.sdk.repository.model.DBEventSent;

/** DAO of the sent_event table: the last time an event of each kind was sent. */
public interface SentEventDao {
    long insert(DBEventSent dbEventSent);

    int update(DBEventSent dbEventSent);

    int deleteById(String sentEventId);

    DBEventSent findById(String sentEventId);

    DBEventSent findSentEventById(String sentEventId);

    int count();
}
