package com.ixlerel.dev14664.app832671;

/**
 * Fallback that shows dialog 2 with only the item's title and location and clears the other
 * fields.
 */
final class Audioplayer_1594723282_94f407ba64$18
	implements Runnable
{
	final Audioplayer_1594723282_94f407ba64 owner;
	final AudioItem audioItem;

	Audioplayer_1594723282_94f407ba64$18(Audioplayer_1594723282_94f407ba64 paramAudioplayer, AudioItem paramAudioItem)
	{
		this.owner = paramAudioplayer;
		this.audioItem = paramAudioItem;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		Audioplayer_1594723282_94f407ba64.access$4500(this.owner);
		// Unlike the loaded callback, access$4700 runs here before the fields are set and before
		// trackInfoShown is true.
		Audioplayer_1594723282_94f407ba64.access$4700(this.owner);
		this.owner.trackTitle = this.audioItem.title;
		this.owner.trackArtist = "";
		this.owner.trackAlbum = "";
		this.owner.trackYear = "";
		this.owner.trackComment = "";

		this.owner.trackLocation = this.audioItem.location;

		Audioplayer_1594723282_94f407ba64.access$4300(this.owner);
		this.owner.trackInfoShown = true;
		this.owner.showDialog(2);
	}
}
