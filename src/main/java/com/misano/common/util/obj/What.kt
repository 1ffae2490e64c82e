package com.misano.common.util.obj

object What{
    val error = 0
    var success = 1
    var fail = 2

    var editFinish = 101                  //EditDialog 팝업 종료
    var manageFinish = 201                 //ManageDialog 팝업 종료
    var deletePlaylistAll = 211           //Playlist 전체 삭제
    var savePlaylistNew = 221             //Playlist 신규 저장
    var openPlaylist = 231                //Playlist 열기
    var savePlaylist = 241                //Playlist 저장
    var deletePlaylist = 251              //Playlist 삭제

    var codeSetup = 301                         //장비 등록
    var codeSync = 401                          //장비 동기화
}
