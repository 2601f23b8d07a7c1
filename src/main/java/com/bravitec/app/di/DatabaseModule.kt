/*
 * Hilt module in the singleton component that builds the Room AppDatabase and hands out each DAO
 * from it. provideDatabase creates the database once per component, and every DAO provider takes
 * that instance and returns the matching accessor, so all injected DAOs share one database. The
 * DAO providers carry no scope annotation, so Dagger calls them on each injection, but they all
 * read from the same singleton database.
 */
package com.bravitec.app.di

import android.content.Context
import androidx.room.Room
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.local.MIGRATION_4_5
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
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * MIGRATION_4_5 runs when an installed database is at version 4. For any upgrade path with no
     * registered migration, fallbackToDestructiveMigration makes Room drop and recreate the tables
     * instead of throwing, so local data, including rows not yet uploaded, is lost.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "bravitec.db")
            .addMigrations(MIGRATION_4_5)
            .fallbackToDestructiveMigration()
            .build()

    /**
     * Each provider only forwards to the matching accessor on AppDatabase. A new DAO needs both
     * that accessor and a line here before it can be injected by its own type.
     */
    @Provides fun provideConversationDao(db: AppDatabase): ConversationDao = db.conversationDao()
    @Provides fun provideMessageDao(db: AppDatabase): MessageDao = db.messageDao()
    @Provides fun provideReportDao(db: AppDatabase): ReportDao = db.reportDao()
    @Provides fun provideTaskChainDao(db: AppDatabase): TaskChainDao = db.taskChainDao()
    @Provides fun provideExpenseDao(db: AppDatabase): ExpenseDao = db.expenseDao()
    @Provides fun provideBigTicketDao(db: AppDatabase): BigTicketDao = db.bigTicketDao()
    @Provides fun provideLoanDao(db: AppDatabase): LoanDao = db.loanDao()
    @Provides fun provideWishlistDao(db: AppDatabase): WishlistDao = db.wishlistDao()
    @Provides fun provideIncomeDao(db: AppDatabase): IncomeDao = db.incomeDao()

    @Provides fun provideMoodDao(db: AppDatabase): MoodDao = db.moodDao()

    @Provides fun provideAnniversaryDao(db: AppDatabase): AnniversaryDao = db.anniversaryDao()

    @Provides fun provideTodoDao(db: AppDatabase): TodoDao = db.todoDao()

    @Provides fun provideJikeTaskDao(db: AppDatabase): JikeTaskDao = db.jikeTaskDao()
    @Provides fun provideVaultItemDao(db: AppDatabase): VaultItemDao = db.vaultItemDao()
    @Provides fun provideMiBaoReportDao(db: AppDatabase): MiBaoReportDao = db.miBaoReportDao()
    @Provides fun provideMeetingNoteDao(db: AppDatabase): MeetingNoteDao = db.meetingNoteDao()
    @Provides fun provideNoteDao(db: AppDatabase): NoteDao = db.noteDao()
}
