package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravitec.app.model.entity.TodoItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TodoDao {
    @Query("SELECT * FROM todo_items ORDER BY createdAt ASC")
    fun getAll(): Flow<List<TodoItemEntity>>

    /**
     * dueDate is compared as epoch milliseconds, and a null dueDate counts as active. An item
     * whose dueDate has passed only drops out when the Flow re-runs after a table write.
     */
    @Query("SELECT * FROM todo_items WHERE dueDate IS NULL OR dueDate > strftime('%s', 'now') * 1000 ORDER BY createdAt ASC")
    fun getActive(): Flow<List<TodoItemEntity>>

    @Query("SELECT * FROM todo_items")
    suspend fun getAllOnce(): List<TodoItemEntity>

    @Query("SELECT * FROM todo_items WHERE id = :id")
    suspend fun getById(id: String): TodoItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: TodoItemEntity)

    /**
     * REPLACE deletes any row with the same key before inserting, so fields absent from the new
     * entity are lost.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<TodoItemEntity>)

    @Delete
    suspend fun delete(entity: TodoItemEntity)

    @Query("DELETE FROM todo_items WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * A failed upload leaves isSynced = 0, so it is retried on every sync pass.
     */
    @Query("SELECT * FROM todo_items WHERE isSynced = 0")
    suspend fun getUnsynced(): List<TodoItemEntity>

    /**
     * Marks every row, forcing a full re-upload on the next sync.
     */
    @Query("UPDATE todo_items SET isSynced = 0")
    suspend fun markAllUnsynced()
}
