package com.melsadex.join.protocol.a7.domain;

import java.io.Serializable;

/**
 * 目录内容: the base of the folder lists read from XML with simple-xml (OnDemandRanking).
 */
public class FolderContents implements Serializable {
    private static final long serialVersionUID = 1L;
}
