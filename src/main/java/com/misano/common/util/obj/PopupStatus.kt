/*
 * Tracks which of four popup levels are open, as global flags shared by every caller. open sets a
 * level's flag and reports whether it was free, so the same level is not opened twice until it is
 * closed. close and closeAll clear flags, and openLevel and nextLevel derive a level from the
 * highest flag that is set. Any level other than 1 to 3 uses the fourth flag.
 */
package com.misano.common.util.obj

/**
 * 단계별 팝업 오픈 여부
 */
object PopupStatus {
    var openPopup1 = false
    var openPopup2 = false
    var openPopup3 = false
    var openPopup4 = false

    /**
     * Returns false with no change when the level is already open, so open(2) twice gives true and
     * then false. A level of 0, 5 or below zero goes to the fourth flag.
     */
    fun open(level:Int):Boolean{
        when(level){
            1->{
                if(openPopup1==false){
                    openPopup1=true
                }else{
                    return false
                }
            }
            2->{
                if(openPopup2==false){
                    openPopup2=true
                }else{
                    return false
                }
            }
            3->{
                if(openPopup3==false){
                    openPopup3=true
                }else{
                    return false
                }
            }
            else -> {
                if(openPopup4==false){
                    openPopup4=true
                }else{
                    return false
                }
            }
        }
        return true
    }

    /**
     * Gives 1 both when level 1 is open and when nothing is open, so callers can't tell those two
     * cases apart.
     */
    val openLevel: Int
        get() = if (openPopup4){
            4
        }else if(openPopup3){
            3
        }else if(openPopup2){
            2
        }else{
            1
        }

    /**
     * Adds one to the highest set flag and ignores gaps: with flags 1 and 3 set, it gives 4.
     */
    val nextLevel: Int
        get() = if (openPopup4){
            5
        }else if(openPopup3){
            4
        }else if(openPopup2){
            3
        }else if(openPopup1){
            2
        }else{
            1
        }

    /**
     * Any level other than 1 to 3 clears the fourth flag, matching open.
     */
    fun close(level: Int){
        when(level){
            1->openPopup1 = false
            2->openPopup2 = false
            3->openPopup3 = false
            else -> openPopup4 = false
        }
    }

    fun closeAll(){
        openPopup1 = false
        openPopup2 = false
        openPopup3 = false
        openPopup4 = false
    }
}
