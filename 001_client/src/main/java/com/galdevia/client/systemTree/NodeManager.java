/*
 * Assigns a byte code to every kind of system-tree node and maps each code to the one NodeItem
 * that supplies icon and text for nodes of that kind. Codes come in three bands: data nodes use
 * fixed literals from 1 to 26, module nodes 50 to 56, and structural nodes are numbered from 80
 * upward by a counter while the class initializes. The map is filled once during class
 * initialization, after every code is assigned, and getNodeItem is its only accessor; TreeRenderer
 * calls it with the type read from a node's NodeData. Since there is one item per code, all nodes
 * of a type share that instance and pass their own NodeData into it.
 */
package com.galdevia.client.systemTree;

import com.galdevia.client.systemTree.nodeItems.AdministrationNode;
import com.galdevia.client.systemTree.nodeItems.AudioEffectChainNode;
import com.galdevia.client.systemTree.nodeItems.AudioEffectNode;
import com.galdevia.client.systemTree.nodeItems.BuildFileTemplateNode;
import com.galdevia.client.systemTree.nodeItems.BuildGeneratorNode;
import com.galdevia.client.systemTree.nodeItems.ClientRightsNode;
import com.galdevia.client.systemTree.nodeItems.ContentNode;
import com.galdevia.client.systemTree.nodeItems.CustomFieldNode;
import com.galdevia.client.systemTree.nodeItems.DialogueCharacterNode;
import com.galdevia.client.systemTree.nodeItems.DomainNode;
import com.galdevia.client.systemTree.nodeItems.ExportTemplateNode;
import com.galdevia.client.systemTree.nodeItems.FolderNode;
import com.galdevia.client.systemTree.nodeItems.FontNode;
import com.galdevia.client.systemTree.nodeItems.GroupNode;
import com.galdevia.client.systemTree.nodeItems.LanguageNode;
import com.galdevia.client.systemTree.nodeItems.LicensesNode;
import com.galdevia.client.systemTree.nodeItems.ModuleAudioNode;
import com.galdevia.client.systemTree.nodeItems.ModuleBuildNode;
import com.galdevia.client.systemTree.nodeItems.ModuleContentNode;
import com.galdevia.client.systemTree.nodeItems.ModuleDialogueNode;
import com.galdevia.client.systemTree.nodeItems.ModuleGeneralNode;
import com.galdevia.client.systemTree.nodeItems.ModuleStatisticsNode;
import com.galdevia.client.systemTree.nodeItems.ModuleTextNode;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.systemTree.nodeItems.ProjectNode;
import com.galdevia.client.systemTree.nodeItems.RootNode;
import com.galdevia.client.systemTree.nodeItems.ServerAdminBackupNode;
import com.galdevia.client.systemTree.nodeItems.ServerAdminLogNode;
import com.galdevia.client.systemTree.nodeItems.ServerAdminUserSessionsNode;
import com.galdevia.client.systemTree.nodeItems.ServerHostNode;
import com.galdevia.client.systemTree.nodeItems.ServerNode;
import com.galdevia.client.systemTree.nodeItems.ServersNode;
import com.galdevia.client.systemTree.nodeItems.StatisticsNode;
import com.galdevia.client.systemTree.nodeItems.StringNode;
import com.galdevia.client.systemTree.nodeItems.StringTypeNode;
import com.galdevia.client.systemTree.nodeItems.SubtitleNode;
import com.galdevia.client.systemTree.nodeItems.SystemLanguagesNode;
import com.galdevia.client.systemTree.nodeItems.TranslationExportNode;
import com.galdevia.client.systemTree.nodeItems.TranslationNode;
import com.galdevia.client.systemTree.nodeItems.UserNode;
import com.galdevia.client.systemTree.nodeItems.ViewTemplateNode;

import java.util.HashMap;
import java.util.Map;

public final class NodeManager {

  /**
   * Base of the counted band; it sits above the highest data code (26) and module code (56) so the
   * bands cannot overlap. Twelve codes are counted from here, so a base above 116 would push the
   * last ones past 127, where a byte wraps to negative values.
   */
  public static final Byte STATIC_NODE_OFFSET         = (byte) 80;

  /**
   * Each id++ below returns the current value and then advances it, so ROOT gets 80, DUMMY 81 and
   * so on up to CLIENT_RIGHTS at 91, leaving this field at 92 once the class has initialized.
   * Later writes to it do not change any of the codes below, which are fixed by then.
   */
  public static byte       id                         = STATIC_NODE_OFFSET;

  /**
   * These codes depend on line order: inserting a line between ROOT and DUMMY would make DUMMY 82
   * and CLIENT_RIGHTS 92, and moving a line swaps the values it and its neighbours receive.
   */
  public static final Byte NODE_TYPE_ROOT             = id++;
  /**
   * DUMMY gets no entry in nodeItems, so getNodeItem returns null for it; TreeRenderer tests for
   * this type before asking for an item.
   */
  public static final Byte NODE_TYPE_DUMMY            = id++;
  public static final Byte NODE_TYPE_ADMINISTRATION   = id++;
  public static final Byte NODE_TYPE_SYSTEM_LANGUAGES = id++;
  public static final Byte NODE_TYPE_STATISTICS       = id++;
  public static final Byte NODE_TYPE_LICENCES         = id++;
  public static final Byte NODE_TYPE_SERVERS          = id++;
  public static final Byte NODE_TYPE_SERVER_HOST      = id++;
  public static final Byte NODE_TYPE_SERVER_BACKUP    = id++;
  public static final Byte NODE_TYPE_SERVER_USER_SESSIONS = id++;
  public static final Byte NODE_TYPE_SERVER_LOG       = id++;
  public static final Byte NODE_TYPE_CLIENT_RIGHTS    = id++;

  /**
   * Unlike the counted band these are literals, so reordering the lines keeps their values; 7, 19
   * and 20 are not used, and VIEW_TEMPLATE (25) is declared among the lower numbers, out of
   * numeric order.
   */
  public static final Byte NODE_TYPE_USER             = 1;
  public static final Byte NODE_TYPE_GROUP            = 2;
  public static final Byte NODE_TYPE_PROJECT          = 3;
  public static final Byte NODE_TYPE_DOMAIN           = 4;
  public static final Byte NODE_TYPE_LANGUAGE         = 5;
  public static final Byte NODE_TYPE_STRING           = 6;
  public static final Byte NODE_TYPE_EXPORT_TEMPLATE  = 8;
  public static final Byte NODE_TYPE_FOLDER           = 9;
  /**
   * No entry is put for this code in nodeItems, so getNodeItem returns null for it.
   */
  public static final Byte NODE_TYPE_FUNCTION         = 10;
  public static final Byte NODE_TYPE_SERVER           = 11;
  public static final Byte NODE_TYPE_SUBTITLE         = 12;
  public static final Byte NODE_TYPE_FONT             = 13;
  public static final Byte NODE_TYPE_VIEW_TEMPLATE    = 25;
  public static final Byte NODE_TYPE_CUSTOM           = 14;
  public static final Byte NODE_TYPE_TRANSLATION           = 15;
  public static final Byte NODE_TYPE_TRANSLATION_EXPORT    = 16;
  public static final Byte NODE_TYPE_BUILD_GENERATOR  = 17;
  public static final Byte NODE_TYPE_BUILD_FILE_TEMPLATE  = 18;
  public static final Byte NODE_TYPE_DIALOGUE_CHARACTER   = 21;
  public static final Byte NODE_TYPE_STRING_TYPE   = 26;
  public static final Byte NODE_TYPE_AUDIO_EFFECT  = 23;
  public static final Byte NODE_TYPE_AUDIO_EFFECT_CHAIN  = 22;
  public static final Byte NODE_TYPE_CONTENT          = 24;

  /**
   * Module codes form their own band between the data literals and the counted band at 80, so
   * adding data codes up to 49 keeps them apart.
   */
  public static final Byte NODE_TYPE_MODULE_AUDIO       = 50;
  public static final Byte NODE_TYPE_MODULE_BUILD       = 51;
  public static final Byte NODE_TYPE_MODULE_CONTENT     = 52;
  public static final Byte NODE_TYPE_MODULE_DIALOGUE    = 53;
  public static final Byte NODE_TYPE_MODULE_GENERAL     = 54;
  public static final Byte NODE_TYPE_MODULE_STATISTICS  = 55;
  public static final Byte NODE_TYPE_MODULE_TEXT        = 56;

  /**
   * Built by an anonymous HashMap subclass whose instance initializer does every put. It must stay
   * below all code constants: static fields initialize in file order, and these Byte fields are
   * not compile-time constants, so if the map came first every key would still be null and all
   * puts would land on the single null key.
   */
  private static final Map<Byte, NodeItem> nodeItems     = new HashMap<Byte, NodeItem>() {

                                                           // The anonymous subclass inherits Serializable from
                                                           // HashMap, so it declares its own serialization id.
                                                           private static final long serialVersionUID = 1L;

                                                           {
                                                             // Every item is created here once, during
                                                             // NodeManager's class initialization, so an
                                                             // exception in any item constructor makes that
                                                             // initialization fail. A repeated key would silently
                                                             // replace the earlier item; as listed, 40 of the 42
                                                             // codes have one entry each, DUMMY and FUNCTION
                                                             // having none.
                                                             put(NODE_TYPE_STRING, new StringNode());
                                                             put(NODE_TYPE_TRANSLATION, new TranslationNode());
                                                             put(NODE_TYPE_ROOT, new RootNode());
                                                             put(NODE_TYPE_FOLDER, new FolderNode());
                                                             put(NODE_TYPE_SERVERS, new ServersNode());
                                                             put(NODE_TYPE_SERVER_HOST, new ServerHostNode());
                                                             put(NODE_TYPE_SERVER, new ServerNode());
                                                             put(NODE_TYPE_ADMINISTRATION, new AdministrationNode());
                                                             put(NODE_TYPE_SYSTEM_LANGUAGES, new SystemLanguagesNode());
                                                             put(NODE_TYPE_STATISTICS, new StatisticsNode());
                                                             put(NODE_TYPE_LICENCES, new LicensesNode());
                                                             put(NODE_TYPE_SERVER_BACKUP, new ServerAdminBackupNode());
                                                             put(NODE_TYPE_SERVER_USER_SESSIONS, new ServerAdminUserSessionsNode());
                                                             put(NODE_TYPE_SERVER_LOG, new ServerAdminLogNode());
                                                             put(NODE_TYPE_CLIENT_RIGHTS, new ClientRightsNode());
                                                             put(NODE_TYPE_DOMAIN, new DomainNode());
                                                             put(NODE_TYPE_PROJECT, new ProjectNode());
                                                             put(NODE_TYPE_LANGUAGE, new LanguageNode());
                                                             put(NODE_TYPE_FONT, new FontNode());
                                                             put(NODE_TYPE_VIEW_TEMPLATE, new ViewTemplateNode());
                                                             put(NODE_TYPE_GROUP, new GroupNode());
                                                             put(NODE_TYPE_USER, new UserNode());
                                                             put(NODE_TYPE_SUBTITLE, new SubtitleNode());
                                                             put(NODE_TYPE_EXPORT_TEMPLATE, new ExportTemplateNode());
                                                             put(NODE_TYPE_TRANSLATION_EXPORT, new TranslationExportNode());
                                                             put(NODE_TYPE_CUSTOM, new CustomFieldNode());
                                                             put(NODE_TYPE_BUILD_GENERATOR, new BuildGeneratorNode());
                                                             put(NODE_TYPE_BUILD_FILE_TEMPLATE, new BuildFileTemplateNode());
                                                             put(NODE_TYPE_DIALOGUE_CHARACTER, new DialogueCharacterNode());
                                                             put(NODE_TYPE_STRING_TYPE, new StringTypeNode());
                                                             put(NODE_TYPE_AUDIO_EFFECT, new AudioEffectNode());
                                                             put(NODE_TYPE_AUDIO_EFFECT_CHAIN, new AudioEffectChainNode());
                                                             put(NODE_TYPE_CONTENT, new ContentNode());
                                                             // The seven module items are keyed by the 50 to 56
                                                             // band; the order of puts does not matter because no
                                                             // key repeats.
                                                             put(NODE_TYPE_MODULE_AUDIO, new ModuleAudioNode());
                                                             put(NODE_TYPE_MODULE_BUILD, new ModuleBuildNode());
                                                             put(NODE_TYPE_MODULE_CONTENT, new ModuleContentNode());
                                                             put(NODE_TYPE_MODULE_DIALOGUE, new ModuleDialogueNode());
                                                             put(NODE_TYPE_MODULE_GENERAL, new ModuleGeneralNode());
                                                             put(NODE_TYPE_MODULE_STATISTICS, new ModuleStatisticsNode());
                                                             put(NODE_TYPE_MODULE_TEXT, new ModuleTextNode());
                                                           }

                                                         };

  /**
   * Returns the shared item for a code, or null for DUMMY, FUNCTION, any unlisted value and a null
   * argument. Keys are matched with equals, so a Byte boxed from NodeData.getNodeType finds the
   * same entry as the constant.
   */
  public static NodeItem getNodeItem(Byte nodeType) {

    return nodeItems.get(nodeType);
  }

}
