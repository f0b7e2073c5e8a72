/*
 * Keeps every table name as a compile-time constant string, so all code that builds a query names
 * a table with the same spelling. Renaming a value changes the table that every caller of that
 * constant reads and writes. The spelling is exactly as written, mostly camelCase for names of
 * more than one word.
 */
package com.eltenix.analytics.internal.storage.sqlite

/**
 * The names of the tables that DatabaseHelper creates.
 */
object SqlContract {
    const val PROJECTS = "projects"
    const val USERS = "users"
    const val EVENTS = "events"
    const val REPORTS = "reports"
    const val LEVEL_RESOURCE = "levelResource"
    const val CURRENCY_ACCRUAL_RESOURCES = "currencyAccrualResources"
    const val DEVICE_IDENTIFIERS = "deviceIdentifiers"
    const val ELTENIX_UUID = "elteNixUuid"
    const val PAYMENT_MARKS = "paymentMarks"
    const val TUTORIAL_MARK_ENTRY = "tutorialMarkEntry"
    const val PEOPLE_CARDS = "peopleCards"
    const val MESSAGING_CATEGORY = "messagingCategory"
    const val SUBSCRIPTIONS = "subscriptions"
    const val AB_TEST_PROJECT = "abTestProject"
    const val AB_TEST_EXPERIMENTS = "abTestExperiments"
    const val AB_TEST_EXPERIMENTS_STATE = "abTestExperimentsState"
}
