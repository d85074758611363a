/*
 * Dismisses dialog 3 on the owner activity and shows a long toast saying the track info could not
 * be obtained.
 */
package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

final class Audioplayer_1594723282_94f407ba64_TrackInfoErrorTask
	implements Runnable
{
	final Audioplayer_1594723282_94f407ba64 owner;

	Audioplayer_1594723282_94f407ba64_TrackInfoErrorTask(Audioplayer_1594723282_94f407ba64 owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
