/*
 * Binds XML through Simple XML, ignoring unknown elements; adds no fields to FolderContents.
 */
package com.melsadex.join.protocol.a7.domain;

import org.simpleframework.xml.Root;

/**
 * 点播排行榜
 * 
 */
@Root(strict = false)
public class OnDemandRanking extends FolderContents {
    private static final long serialVersionUID = 2674727163207757262L;
}
