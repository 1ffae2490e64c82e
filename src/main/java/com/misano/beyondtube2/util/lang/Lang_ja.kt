/*
 * Supplies the Japanese text for every Lang property, with "JPN" as its language code, matching
 * Lang_en entry for entry so that either instance can stand behind a Lang reference. It holds only
 * constants.
 */
package com.misano.beyondtube2.util.lang

class Lang_ja : Lang() {
    override val lang: String = "JPN"
    override val check_msg: String = "メッセージを確認してください"
    override val confirm: String = "確認"
    override val cancel: String = "取消"
    override val edit_list: String = "リスト編集"
    override val manage_list: String = "リスト管理"
    override val offline: String = "オフライン"
    override val search_video: String = "画像検索"
    override val selected_video: String = "選択画像"
    override val search_youtube: String = "YouTube 検索"
    /**
     * The \n keeps the line break in the same place as the English text.
     */
    override val deletePlaylistAll_msg: String = "現在のプレイリストを削除します。\n続行しますか？"
    override val deletePlaylistAll_title: String = "プレイリスト削除"
    override val savePlaylistNew_msg: String = "現在のプレイリストを\n下の名前で保存します。"
    override val savePlaylistNew_title: String = "新しい名前で保存"
    override val deletePlaylist: String = "プレイリストを削除しました。"
    override val savePlaylist: String = "プレイリストを保存しました。"
    override val loadPlaylist: String = "プレイリストをロードしました。"
    override val deletePlaylistAll: String = "現在のプレイリストをすべて削除しました。"
    /**
     * Same text as savePlaylistNew_title, and savePlaylist_msg repeats savePlaylistNew_msg, but
     * they are separate properties that must be edited one by one.
     */
    override val save_new: String = "新しい名前で保存"
    override val device_video: String = "デバイス画像"
    override val offline_video: String = "オフライン画像"
    override val use_after_agree: String = "権限使用に同意しなければ利用できません。"
    override val network_error: String = "ネットワークエラーが発生しました。"
    override val add_video: String = "画像を追加しました。"
    /**
     * Declares its String type explicitly, where Lang_en leaves the type of this property
     * inferred.
     */
    override val error_while_transfer: String = "画像送信中にエラーが発生しました。"
    override val complete_transfer: String = "オフライン画像送信が完了しました。"
    override val play_selected_video: String = "選択された画像を再生します。"
    override val openPlaylist_msg: String = "画像のプレイリストを空にして、\n下のプレイリストをロードします。"
    override val openPlaylist_title: String = "プレイリストのロード"
    override val savePlaylist_msg: String = "現在のプレイリストを\n下の名前で保存します。"
    override val savePlaylist_title: String = "プレイリスト保存"
    override val deletePlaylist_msg: String = "下のプレイリストを削除します。"
    /**
     * Same heading as deletePlaylistAll_title, so only the message text tells the two deletions
     * apart.
     */
    override val deletePlaylist_title: String = "プレイリスト削除"
    override val video_transfer: String = "画像送信"
    override val offline_only_one: String = "オフライン画像は最大1つ登録することができます。"
    /**
     * "Player" stays in Latin letters, matching the English text.
     */
    override val player_free_size_small: String =  "Playerの空き容量が不足しています。"
    override val player_duplicate_msg: String = "Playerに同じ名前のファイルがあります。削除後進んでください。"
    override val syncPlaylist_title:String = "プレイリストの同期"
    override val syncPlaylist_msg:String = "ロードしたプレイリストをすぐPlayerに適用しますか？"
}
