/*
 * Runs one full round from the command line: reads the fastText parameters JSON, trains a model on
 * the given file into a fresh storage folder, prints the training result, then queries that same
 * model and prints the response.
 */
import com.norvatia.ml.nlp.fasttext.FasttextParameters;
import com.norvatia.ml.nlp.fasttext.FasttextQuery;
import com.norvatia.ml.nlp.fasttext.FasttextTrainer;
import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.QueryParameters;
import com.norvatia.ml.wrapper.api.train.TrainerParameters;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The calling program's part: trains a fastText model into a Storage folder and queries it.
 * Arguments: a parameters JSON file, a training file, then the query strings (JSON tickets for a
 * classifier, words for word embeddings).
 */
public class Example {

	public static void main(final String[] args) throws Exception {
		final FasttextParameters params = new FasttextParameters(new JSONObject(Files.readString(Paths.get(args[0]))));
		final Storage storage = new Storage(Files.createTempDirectory("ml-storage").toString());
		// The two-argument key draws a new random model id, so every run trains a separate model.
		final ModelKey modelKey = new ModelKey("fasttext", "example-user");

		final JSONObject result = new FasttextTrainer().train(new TrainerParameters(new SimpleTextData(args[1]), modelKey), params, storage);
		System.out.println("Training result: " + result.toString(4));

		// Arguments from the third on are the queries, and with only two arguments the list is
		// empty. The same parameters object is passed again, so its query-time values apply.
		final SimpleTextData queries = new SimpleTextData(Arrays.asList(args).subList(2, args.length));
		System.out.println("Query response: " + new FasttextQuery().query(new QueryParameters(queries, modelKey), params, storage).toJSON().toString(4));
	}
}
