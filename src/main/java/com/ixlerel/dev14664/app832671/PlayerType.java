package com.ixlerel.dev14664.app832671;

/**
 * How the screens play audio. The app only streams through AudioService.
 */
public enum PlayerType {
    STREAM
}
