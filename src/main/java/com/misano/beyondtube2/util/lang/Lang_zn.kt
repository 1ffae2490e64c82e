/*
 * Provides the language object that reports CNA as its lang tag, overriding each listed Lang
 * property with a getter that returns a fixed literal. Apart from lang, all getters here return
 * the same literal, so every message slot yields identical text when this instance is used.
 * Nothing is cached or changed, so reads may happen in any order.
 */
package com.misano.beyondtube2.util.lang

class Lang_zn: Lang() {
    /**
     * This is the only override whose value differs from the rest of the class.
     */
    override val lang: String get() = "CNA"
    /**
     * This override and every one below is a computed getter with no backing field, so editing its
     * literal is the only way to change what the property returns.
     */
    override val check_msg : String get() =  ""
    override val confirm : String get() = ""
    override val cancel : String get() = ""
    override val edit_list : String get() = ""
    override val manage_list : String get() = ""
    override val offline : String get() = ""
    override val search_video : String get() = ""
    override val selected_video : String get() = ""
    override val search_youtube : String get() = ""
    override val deletePlaylistAll_msg : String get() = ""
    override val deletePlaylistAll_title : String get() = ""
    override val savePlaylistNew_msg : String get() = ""
    override val savePlaylistNew_title : String get() = ""
    override val deletePlaylist : String get() = ""
    override val savePlaylist : String get() = ""
    override val loadPlaylist : String get() = ""
    override val deletePlaylistAll : String get() = ""
    override val save_new : String get() = ""
    override val device_video : String get() = ""
    override val offline_video : String get() = ""
    override val use_after_agree : String get() = ""
    override val network_error : String get() = ""
    override val add_video : String get() = ""
    override val error_while_transfer : String get() = ""
    override val complete_transfer : String get() = ""
    override val play_selected_video : String get() = ""
    override val openPlaylist_msg : String get() = ""
    override val openPlaylist_title : String get() = ""
    override val savePlaylist_msg : String get() = ""
    override val savePlaylist_title : String get() = ""
    override val deletePlaylist_msg : String get() = ""
    override val deletePlaylist_title : String get() = ""
    override val video_transfer : String get() = ""
    override val offline_only_one : String get() = ""
    override val player_free_size_small : String get() = ""
    override val player_duplicate_msg : String get() = ""
    override val syncPlaylist_title: String get() = ""
    override val syncPlaylist_msg: String get() = ""
}
