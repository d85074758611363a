package com.ixlerel.dev14664.app832671;

/**
 * Once loading finishes, shows track info for audioItem by replacing dialog 3 with dialog 2.
 */
final class Audioplayer_1594723282_94f407ba64$17
	implements LoadCallback
{
	final Audioplayer_1594723282_94f407ba64 owner;
	final AudioItem audioItem;

	Audioplayer_1594723282_94f407ba64$17(Audioplayer_1594723282_94f407ba64 paramAudioplayer, AudioItem paramAudioItem)
	{
		this.owner = paramAudioplayer;
		this.audioItem = paramAudioItem;
	}

	@Override
	public final void onLoaded(TrackInfo trackInfo)
	{
		this.owner.removeDialog(3);
		Audioplayer_1594723282_94f407ba64.access$4500(this.owner);

		this.owner.trackTitle = this.audioItem.title;

		// Without track info, artist, album and year become empty strings, never null. Title and
		// location always come from audioItem.
		if (trackInfo != null)
		{
			this.owner.trackArtist = trackInfo.artist;
			this.owner.trackAlbum = trackInfo.album;
			this.owner.trackYear = trackInfo.year;
		}
		else
		{
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackYear = "";
		}

		this.owner.trackComment = "";
		this.owner.trackLocation = this.audioItem.location;

		Audioplayer_1594723282_94f407ba64.access$4300(this.owner);

		this.owner.trackInfoShown = true;
		Audioplayer_1594723282_94f407ba64.access$4700(this.owner);
		this.owner.showDialog(2);
	}
}
