/*
 * Pairs a table name with a ContentValues row for that table.
 */
package com.misano.common.manager.db

import android.content.ContentValues

class SaveVO (var tableName: String, var contentValues: ContentValues)
