/*
 * Names the two meeting tabs: transcript and summary.
 */
package com.bravitec.app.ui.meeting

enum class MeetingTab { TRANSCRIPT, SUMMARY }
