/*
 * Supplies the English text for every Lang property as fixed constants, with "ENG" as its language
 * code. It has no logic or mutable state, so reading any property always returns the same string.
 */
package com.misano.beyondtube2.util.lang

class Lang_en : Lang() {
    override val lang: String = "ENG"
    override val check_msg: String = "Please check the message"
    override val confirm: String = "CONFIRM"
    override val cancel: String = "CANCEL"
    override val edit_list: String = "Edit list"
    override val manage_list: String = "Manager"
    override val offline: String = "Offline"
    override val search_video: String = "Video search"
    override val selected_video: String = "Selected video"
    override val search_youtube: String = "Search YouTube"
    /**
     * The embedded \n puts the question on its own line, and Lang_ja splits this text the same
     * way.
     */
    override val deletePlaylistAll_msg: String =
        "Delete all current playlists.\nDo you want to continue?"
    override val deletePlaylistAll_title: String = "Delete playlist"
    /**
     * Same text as savePlaylist_msg, and save_new repeats savePlaylistNew_title, but each is a
     * separate property, so changing one leaves its twin untouched.
     */
    override val savePlaylistNew_msg: String = "Save the current playlist\nas below."
    override val savePlaylistNew_title: String = "Save As"
    override val deletePlaylist: String = "Playlist deleted."
    override val savePlaylist: String = "Playlist saved."
    override val loadPlaylist: String = "Playlist loaded."
    override val deletePlaylistAll: String = "Current playlist deleted."
    override val save_new: String = "Save As"
    override val device_video: String = "Device video"
    override val offline_video: String = "Offline video"
    override val use_after_agree: String = "You must agree to the use."
    override val network_error: String = "A network error has occurred."
    override val add_video: String = "Added video."
    /**
     * Has no type annotation: Kotlin infers String from the literal, which still matches the
     * abstract type.
     */
    override val error_while_transfer = "An error occurred while transferring"
    override val complete_transfer: String = "Offline video transmission is completed."
    override val play_selected_video: String = "Play selected video."
    override val openPlaylist_msg: String = "Empty current playlist\nand load the playlist below."
    override val openPlaylist_title: String = "Load Playlist"
    override val savePlaylist_msg: String = "Save the current playlist\nas below."
    override val savePlaylist_title: String = "Save playlist"
    /**
     * deletePlaylist_title repeats deletePlaylistAll_title, so the heading alone does not tell the
     * single-list and delete-all cases apart, but the message text does.
     */
    override val deletePlaylist_msg: String = "Delete the playlist below."
    override val deletePlaylist_title: String = "Delete playlist"
    override val video_transfer: String = "Video transmission"
    /**
     * The limit of one is only wording here, and nothing in this class enforces it.
     */
    override val offline_only_one: String = "Only 1 offline video can be registered."
    override val player_free_size_small:String =  "Player does not have enough free space."
    override val player_duplicate_msg: String = "Player has a file with the same name. Please delete it."
    override val syncPlaylist_title:String = "Sync playlist"
    /**
     * Asked as a yes/no question, so the caller needs confirm and cancel for the answers.
     */
    override val syncPlaylist_msg:String = "Do you want to apply the imported playlist directly to the player?"
}
