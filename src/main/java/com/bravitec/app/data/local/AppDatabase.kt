/*
 * Defines the Room database: eighteen entity tables at schema version 6, and one abstract accessor
 * per DAO that Room implements. It also holds the migration that brings a version 4 database to
 * version 5 by adding meeting-note columns. That migration takes effect only once it is passed to
 * the database builder. With exportSchema false, Room writes no schema JSON, so the entity classes
 * are the only record of the expected tables.
 */
package com.bravitec.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.bravitec.app.data.local.dao.AnniversaryDao
import com.bravitec.app.data.local.dao.BigTicketDao
import com.bravitec.app.data.local.dao.ConversationDao
import com.bravitec.app.data.local.dao.ExpenseDao
import com.bravitec.app.data.local.dao.IncomeDao
import com.bravitec.app.data.local.dao.JikeTaskDao
import com.bravitec.app.data.local.dao.LoanDao
import com.bravitec.app.data.local.dao.MeetingNoteDao
import com.bravitec.app.data.local.dao.MessageDao
import com.bravitec.app.data.local.dao.MiBaoReportDao
import com.bravitec.app.data.local.dao.MoodDao
import com.bravitec.app.data.local.dao.NoteDao
import com.bravitec.app.data.local.dao.ReportDao
import com.bravitec.app.data.local.dao.TaskChainDao
import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.data.local.dao.VaultItemDao
import com.bravitec.app.data.local.dao.WishlistDao
import com.bravitec.app.model.entity.*

@Database(
    entities = [
        OBMessageEntity::class,
        OBReportEntity::class,
        OBTaskChainEntity::class,
        AudioRecordEntity::class,
        DailyExpenseEntity::class,
        NoteEntity::class,
        JikeTaskEntity::class,
        LoanRecordEntity::class,
        BigTicketItemEntity::class,
        MoodEntryEntity::class,
        VaultItemEntity::class,
        MiBaoReportEntity::class,
        OBConversationEntity::class,
        AnniversaryEntity::class,
        WishlistItemEntity::class,
        MeetingNoteEntity::class,
        IncomeRecordEntity::class,
        TodoItemEntity::class
    ],
    version = 6,
    exportSchema = false
)
/**
 * Any change to an entity's columns needs version raised and a migration path from each older
 * version. Without one, Room refuses to open an older database unless destructive fallback is
 * enabled.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun reportDao(): ReportDao
    abstract fun taskChainDao(): TaskChainDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun noteDao(): NoteDao
    abstract fun jikeTaskDao(): JikeTaskDao
    abstract fun loanDao(): LoanDao
    abstract fun bigTicketDao(): BigTicketDao
    abstract fun moodDao(): MoodDao
    abstract fun vaultItemDao(): VaultItemDao
    abstract fun miBaoReportDao(): MiBaoReportDao
    abstract fun conversationDao(): ConversationDao
    abstract fun anniversaryDao(): AnniversaryDao
    abstract fun wishlistDao(): WishlistDao
    abstract fun meetingNoteDao(): MeetingNoteDao
    abstract fun incomeDao(): IncomeDao
    abstract fun todoDao(): TodoDao
}

// 会议纪要表新增时长、原始转写、待办事项和录音路径列
val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    // After this runs, Room compares the migrated table with MeetingNoteEntity, so each column's
    // type, nullability and default must match the entity exactly. SQLite adds a NOT NULL column
    // only when it has a default, which also gives old rows 0 or an empty string.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE meeting_notes ADD COLUMN duration INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE meeting_notes ADD COLUMN rawTranscript TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE meeting_notes ADD COLUMN actionItems TEXT NOT NULL DEFAULT ''")
        // The column is nullable, so existing rows get NULL and no default is needed.
        db.execSQL("ALTER TABLE meeting_notes ADD COLUMN audioPath TEXT")
    }
}
