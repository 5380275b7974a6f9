/*
 * Holds the database that a migration task works on.
 */
package migration

class MigrationTask(@JvmField val database: Any?)
