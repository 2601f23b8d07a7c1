// Stand-in for the platform's Health Connect service (Android 14+), which Robolectric lacks. It gives
// a context's "healthconnect" system service: the platform's own HealthConnectManager, bound to this
// in-memory service instead of the system server. HealthConnectClient then finds Health Connect
// available, and HealthService's reads run through the client, the manager and their converters.
package com.bravitec.stubs

import android.content.AttributionSource
import android.content.Context
import android.content.ContextWrapper
import android.health.connect.HealthConnectManager
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.aidl.IReadRecordsResponseCallback
import android.health.connect.aidl.ReadRecordsRequestParcel
import android.health.connect.aidl.ReadRecordsResponseParcel
import android.health.connect.aidl.RecordsParcel
import android.health.connect.datatypes.Record
import android.health.connect.internal.datatypes.IntervalRecordInternal
import android.health.connect.internal.datatypes.RecordInternal
import java.util.UUID
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class HealthConnectStub : IHealthConnectService.Default() {
    private val stored = mutableListOf<RecordInternal<*>>()

    /** Stores platform records as the service would on insert: with an id, written by [packageName]. */
    fun insert(vararg records: Record, packageName: String = "com.bravitec.stubs.health") = apply {
        synchronized(stored) { records.mapTo(stored) { it.toRecordInternal().setUuid(UUID.randomUUID()).setPackageName(packageName) } }
    }

    /** Records of the asked type whose start lies in the asked time range, in one page. */
    override fun readRecords(source: AttributionSource, request: ReadRecordsRequestParcel, callback: IReadRecordsResponseCallback) {
        val found = synchronized(stored) {
            stored.filter {
                it.recordType == request.recordType &&
                    (it as IntervalRecordInternal<*>).startTimeInMillis.let { t -> t >= request.startTime && t < request.endTime }
            }
        }
        callback.onResult(ReadRecordsResponseParcel(RecordsParcel(found), -1))
    }

    /** Makes this service [context]'s Health Connect; until then Robolectric has none. */
    fun install(context: Context): HealthConnectStub = apply {
        val manager = ReflectionHelpers.callConstructor(
            HealthConnectManager::class.java,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(IHealthConnectService::class.java, this),
        )
        val base = (context.applicationContext as ContextWrapper).baseContext
        Shadow.extract<ShadowContextImpl>(base).setSystemService(Context.HEALTHCONNECT_SERVICE, manager)
    }
}
