package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be read.
 */
final class Audioplayer_1594723282_94f407ba64$19
	implements Runnable
{
	final Audioplayer_1594723282_94f407ba64 owner;

	Audioplayer_1594723282_94f407ba64$19(Audioplayer_1594723282_94f407ba64 paramAudioplayer) 
	{
		this.owner = paramAudioplayer;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		// The literal 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}
}
