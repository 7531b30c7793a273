// Stand-in for the host platform, not the host: a folder of documents.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Folder;

public class KnowledgeFolder extends Folder {
}
