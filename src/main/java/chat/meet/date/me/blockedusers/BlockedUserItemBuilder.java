/*
 * Builds a BlockedUserItem from a JSON object by handing the whole object to the BlockedUserItem
 * constructor.
 */
package chat.meet.date.me.blockedusers;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class BlockedUserItemBuilder extends ObjectBuilder<BlockedUserItem>
{
    @Override
    public BlockedUserItem build(JSONObject jsonObject)
    {
        return new BlockedUserItem(jsonObject);
    }
}
