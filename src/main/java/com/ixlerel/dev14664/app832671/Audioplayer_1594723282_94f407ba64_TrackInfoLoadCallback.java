/*
 * Fills the owner's track-info fields when a track-info load finishes, then shows dialog 2. It
 * first removes dialog 3 and clears the pending request. Title and description come from the audio
 * item, artist, album and year from the loaded info, and the shoutcast field is always emptied.
 * showingTrackInfo is set to true before updateControlsData runs.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594723282_94f407ba64_TrackInfoLoadCallback
	implements LoadCallback
{
	final Audioplayer_1594723282_94f407ba64 owner;
	final AudioItem audioItem;

	Audioplayer_1594723282_94f407ba64_TrackInfoLoadCallback(Audioplayer_1594723282_94f407ba64 owner, AudioItem audioItem)
	{
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(TrackInfo trackInfo)
	{
		this.owner.removeDialog(3);
		this.owner.clearTrackInfoRequest();

		this.owner.trackInfoTitle = this.audioItem.title;

		// Without track info, artist, album and year become empty strings, never null. Title and
		// description always come from audioItem.
		if (trackInfo != null)
		{
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		}
		else
		{
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}

		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.audioItem.description;

		this.owner.resetTrackInfoScroll();

		this.owner.showingTrackInfo = true;
		this.owner.updateControlsData();
		this.owner.showDialog(2);
	}
}
