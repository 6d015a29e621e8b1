girl 3
