/*
 * Builds a Comment from one JSON object by passing the whole object to the Comment constructor,
 * which does any field reading.
 */
package chat.meet.date.me.pojos.builder;

import chat.meet.date.me.pojos.Comment;

import org.json.JSONObject;

import pelmelin.core.model.ObjectBuilder;

public class CommentBuilder extends ObjectBuilder<Comment> {
    @Override
    public Comment build(JSONObject jsonObject) {
        return new Comment(jsonObject);
    }
}
