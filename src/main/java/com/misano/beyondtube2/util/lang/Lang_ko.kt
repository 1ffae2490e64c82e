/*
 * Supplies the Korean text for each listed Lang property, overriding every one with a getter that
 * returns a fixed literal. Nothing is stored or changed, so each read returns the same string and
 * the properties can be read in any order. Code that holds a Lang reference gets this text when it
 * is given a Lang_ko instance.
 */
package com.misano.beyondtube2.util.lang

class Lang_ko: Lang() {
    /**
     * Lang_zn reports CNA through this same property, so code that compares lang can tell the two
     * apart.
     */
    override val lang: String get() = "KOR"
    override val check_msg : String get() =  "메세지를 확인해주세요"
    override val confirm : String get() = "확인"
    override val cancel : String get() = "취소"
    override val edit_list : String get() = "목록 편집"
    override val manage_list : String get() = "목록 관리"
    override val offline : String get() = "오프라인"
    override val search_video : String get() = "영상 검색"
    override val selected_video : String get() = "선택한 영상"
    override val search_youtube : String get() = "YouTube 검색"
    override val deletePlaylistAll_msg : String get() = "현재 재생목록을 모두 삭제합니다.\n진행하시겠습니까?"
    override val deletePlaylistAll_title : String get() = "재생목록 삭제"
    /**
     * This text is identical to savePlaylist_msg, but the two are separate overrides, so editing
     * one leaves the other unchanged.
     */
    override val savePlaylistNew_msg : String get() = "현재 재생목록을\n아래 이름으로 저장합니다."
    override val savePlaylistNew_title : String get() = "새 이름으로 저장"
    override val deletePlaylist : String get() = "재생목록을 삭제하였습니다."
    override val savePlaylist : String get() = "재생목록을 저장하였습니다."
    override val loadPlaylist : String get() = "재생목록을 불러왔습니다."
    override val deletePlaylistAll : String get() = "현재 재생목록을 모두 삭제하였습니다."
    /**
     * This has the same text as savePlaylistNew_title but is held as its own override.
     */
    override val save_new : String get() = "새 이름으로 저장"
    override val device_video : String get() = "기기 영상"
    override val offline_video : String get() = "오프라인 영상"
    override val use_after_agree : String get() = "권한사용을 동의해야 이용이 가능합니다."
    override val network_error : String get() = "네트워크 오류가 발생하였습니다."
    override val add_video : String get() = "영상을 추가하였습니다."
    override val error_while_transfer : String get() = "영상 전송 중 오류가 발생하였습니다."
    override val complete_transfer : String get() = "오프라인 영상 전송이 완료되었습니다."
    override val play_selected_video : String get() = "선택한 영상을 재생합니다."
    override val openPlaylist_msg : String get() = "현재 재생목록을 비우고\n아래 재생목록을 불러옵니다."
    override val openPlaylist_title : String get() = "재생목록 불러오기"
    override val savePlaylist_msg : String get() = "현재 재생목록을\n아래 이름으로 저장합니다."
    override val savePlaylist_title : String get() = "재생목록 저장"
    override val deletePlaylist_msg : String get() = "아래 재생목록을 삭제합니다."
    /**
     * This has the same text as deletePlaylistAll_title.
     */
    override val deletePlaylist_title : String get() = "재생목록 삭제"
    override val video_transfer : String get() = "영상 전송"
    override val offline_only_one : String get() = "오프라인 영상은 최대 1개 등록할 수 있습니다."
    /**
     * The word Player stays in Latin letters here and in the two player messages that follow.
     */
    override val player_free_size_small : String get() = "Player의 여유공간이 부족합니다."
    override val player_duplicate_msg : String get() = "Player에 같은 이름의 파일이 있습니다. 삭제 후 진행해 주세요."
    override val syncPlaylist_title: String get() = "재생목록 동기화"
    override val syncPlaylist_msg: String get() = "불러온 재생목록을 바로 Player에 적용하시겠습니까?"
}
