/*
 * Keeps the active user's properties in one peopleCards row and applies every change as load,
 * modify and save through edit, so each call reads the row afresh. Changed keys and the updated
 * and cleared flags record what still has to be sent. getParameters returns all properties or only
 * changed ones, and the clear and unmark methods reset these marks after a send. unset stores an
 * empty parameter in place of a value, which removeNulls later drops.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterEmpty
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.fromJson
import com.eltenix.analytics.internal.domain.events.people.toDoubleParameter
import com.eltenix.analytics.internal.domain.events.people.toLongParameter
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.people.PeopleStore
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.SqlContract
import org.json.JSONArray

/**
 * The user properties of the active user, kept in that user's peopleCards row. The card is read
 * on each use and written back after each change.
 */
internal class PeopleService(private val factory: ServicesFactory) : IPeopleService, PeopleStore {

    /**
     * The active user's card, or a new unsaved one. updateData reloads neither properties nor
     * changedKeys, so both are read here from the row's JSON text.
     */
    private fun loadCard(): PeopleCard {
        val userId = factory.userService.getActiveUser().idKey
        val where = listOf(EventParam("userId", EventValue.LongValue(userId)))
        // Only the first row for the user in _id order is used; with none, a fresh card for the
        // user is returned, and edit saves it.
        val record = factory.storage.select(SqlContract.PEOPLE_CARDS, PeopleCard.buildColumns(), where, "_id")
            .firstOrNull() ?: return PeopleCard(userId = userId)
        return PeopleCard().apply {
            idKey = (record.findValue("_id") as EventValue.LongValue).value
            updateData(record.data)
            properties = fromJson(json)
            // changedKeys is stored as JSON array text; malformed text makes JSONArray throw.
            val keys = JSONArray((record.findValue("changedKeys") as EventValue.StringValue).value)
            changedKeys = MutableList(keys.length()) { keys.getString(it) }
        }
    }

    /**
     * Saves the card even when block changes nothing; if block throws, nothing is saved.
     */
    private fun <T> edit(block: (PeopleCard) -> T): T {
        val card = loadCard()
        val result = block(card)
        factory.storage.save(SqlContract.PEOPLE_CARDS, card)
        return result
    }

    private fun markChanged(card: PeopleCard, key: String) {
        // Each key is listed once, so repeated changes to one key send it once.
        if (key !in card.changedKeys) {
            card.changedKeys.add(key)
        }
        card.updated = true
    }

    override fun setValue(key: String, value: PeopleParameter) = edit { card ->
        card.properties[key] = value
        markChanged(card, key)
    }

    override fun getValue(key: String, completionHandler: (PeopleParameter?) -> Unit) {
        completionHandler(loadCard().properties[key])
    }

    override fun increment(key: String, value: PeopleParameter) {
        // Only long or double increments are accepted; anything else is logged and the card is
        // left untouched.
        if (value !is PeopleParameterLong && value !is PeopleParameterDouble) {
            Logger.error("In the increment method an error has occurred: the value of '$key' is not a number")
            return
        }
        edit { card ->
            // A missing or non-numeric old value counts as 0.
            val old = card.properties[key] ?: PeopleParameterEmpty()
            // Two longs stay long; a double on either side gives a double. Example: old 2 plus 3
            // gives long 5, old 2 plus 0.5 gives double 2.5.
            val base = if (old is PeopleParameterDouble) old else toLongParameter(old)
            card.properties[key] = if (base is PeopleParameterLong && value is PeopleParameterLong) {
                PeopleParameterLong(base.value + value.value)
            } else {
                PeopleParameterDouble(toDoubleParameter(base).value + toDoubleParameter(value).value)
            }
            markChanged(card, key)
        }
    }

    override fun clearUser() = edit { card ->
        card.properties.clear()
        card.changedKeys.clear()
        // cleared stays set until unmarkCleared; updated is left as it was.
        card.cleared = true
    }

    override fun unset(keys: List<String>) = edit { card ->
        keys.forEach {
            // An empty parameter rather than removal, so the key is still sent as changed.
            card.properties[it] = PeopleParameterEmpty()
            markChanged(card, it)
        }
    }

    override fun isNeedToSend(): Boolean = loadCard().let { it.updated || it.cleared }

    override fun isNeedToClear(): Boolean = loadCard().cleared

    override fun getParameters(alwaysSend: Boolean): Map<String, PeopleParameter> {
        val card = loadCard()
        // With alwaysSend, a copy of all properties, empty ones included; otherwise only
        // properties whose key is in changedKeys.
        return if (alwaysSend) {
            card.properties.toMap()
        } else {
            card.properties.filterKeys { it in card.changedKeys }
        }
    }

    override fun clearChangedKeys() = edit { it.changedKeys.clear() }

    override fun removeNulls() = edit { card ->
        card.properties.entries.removeAll { it.value is PeopleParameterEmpty }
        // Makes the lambda return Unit rather than removeAll's Boolean, matching the interface's
        // return type.
        Unit
    }

    override fun unmarkUpdated() = edit { it.updated = false }

    override fun unmarkCleared() = edit { it.cleared = false }

    /**
     * Deletes rows by userId directly, without loading a card.
     */
    override fun removeInactiveUsers(users: List<User>) {
        users.forEach {
            factory.storage.delete(SqlContract.PEOPLE_CARDS, listOf(EventParam("userId", EventValue.LongValue(it.idKey))))
        }
    }
}
