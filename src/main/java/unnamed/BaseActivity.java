package unnamed;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
}
