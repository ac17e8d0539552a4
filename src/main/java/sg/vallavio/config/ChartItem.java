/*
 * Adds a chart position and vote counts to a song entry read from JSON, and normalises the votes
 * in both the JSON constructor and the copy constructor.
 */
package sg.vallavio.config;

import org.json.JSONObject;

public class ChartItem extends SongItem {
    private static final long serialVersionUID = 1241406483633722925L;

    public int position; // 1 is the top
    public int previousPosition; // 1 is the top
    public int votes;
    public int votes_up;
    public int votes_down;
    public int total;

    public ChartItem(JSONObject _json) {
        super(_json);

        // Reads "position" and falls back to "index"; when both are missing the value is 0, which
        // ChartItemsContainer later replaces.
        position = optInt("position", "index");
        previousPosition = optInt("previous");
        votes = optInt("votes");
        votes_up = optInt("votes_up");
        votes_down = optInt("votes_down");
        total = optInt("total");
        fixVotes();
    }

    public ChartItem(ChartItem ref) {
        super(ref);

        position = ref.position;
        previousPosition = ref.previousPosition;
        votes = ref.votes;
        votes_up = ref.votes_up;
        votes_down = ref.votes_down;
        total = ref.total;
        fixVotes();
    }

    /**
     * Makes the up and down counts non-negative and raises votes to at least their sum. For
     * example, votes 5, up -4, down 3 becomes up 4, down 3, votes 7. A positive votes value above
     * the sum is kept.
     */
    public void fixVotes() {
        if (votes_down < 0)
            votes_down = -votes_down;
        if (votes_up < 0)
            votes_up = -votes_up;
        if (votes <= 0 || votes < (votes_up + votes_down))
            votes = votes_up + votes_down;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject _json = super.toJSON();
        try {
            _json.put("position", position);
            _json.put("previous", previousPosition);
            _json.put("votes", votes);
            _json.put("votes_up", votes_up);
            _json.put("votes_down", votes_down);
            _json.put("total", total);
        } catch (Throwable ignored) {
        }
        return _json;
    }
}
