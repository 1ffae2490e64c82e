/*
 * Declares every user-facing text the app reads, one abstract property per message, so each
 * language subclass must supply all entries or it will not compile. Callers hold a Lang reference
 * and read properties by name, so changing the language means swapping the instance, not the call
 * sites. Both subclasses fill every property with a fixed string constant.
 */
package com.misano.beyondtube2.util.lang

abstract class Lang {
    /**
     * Language code of the subclass, "ENG" in Lang_en and "JPN" in Lang_ja.
     */
    abstract val lang: String
    abstract val check_msg: String
    abstract val confirm: String
    abstract val cancel: String
    abstract val edit_list: String
    abstract val manage_list: String
    abstract val offline: String
    abstract val search_video: String
    abstract val selected_video: String
    abstract val search_youtube: String
    /**
     * Names ending in _msg and _title pair a message body with its heading for the same action,
     * while the unsuffixed deletePlaylist, savePlaylist, loadPlaylist and deletePlaylistAll hold
     * past-tense notices in both subclasses.
     */
    abstract val deletePlaylistAll_msg: String
    abstract val deletePlaylistAll_title: String
    abstract val savePlaylistNew_msg: String
    abstract val savePlaylistNew_title: String
    abstract val deletePlaylist: String
    abstract val savePlaylist: String
    abstract val loadPlaylist: String
    abstract val deletePlaylistAll: String
    abstract val save_new: String
    abstract val device_video: String
    abstract val offline_video: String
    abstract val use_after_agree: String
    abstract val network_error: String
    abstract val add_video: String
    abstract val error_while_transfer: String
    abstract val complete_transfer: String
    abstract val play_selected_video: String
    abstract val openPlaylist_msg: String
    abstract val openPlaylist_title: String
    abstract val savePlaylist_msg: String
    abstract val savePlaylist_title: String
    abstract val deletePlaylist_msg: String
    abstract val deletePlaylist_title: String
    abstract val video_transfer: String
    abstract val offline_only_one: String
    abstract val player_free_size_small: String
    abstract val player_duplicate_msg: String
    abstract val syncPlaylist_title: String
    abstract val syncPlaylist_msg: String
}
